package com.renrario.watching.page.news;

import rx.functions.Action1;

/**
 * Error handler for markTagRead. A failed save is swallowed and nothing is reported.
 */
final class NoopAction2 implements Action1 {
	private static final NoopAction2 instance = new NoopAction2();

	private NoopAction2() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
	}

}
