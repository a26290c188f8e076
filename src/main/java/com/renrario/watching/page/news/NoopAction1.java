package com.renrario.watching.page.news;

import rx.functions.Action1;

/**
 * Shared onNext handler for markTagRead that ignores the value.
 */
final class NoopAction1 implements Action1 {
	private static final NoopAction1 instance = new NoopAction1();

	private NoopAction1() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
	}

}
