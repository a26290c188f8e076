package com.renrario.watching.page.news;

import rx.functions.Action1;

/**
 * Error handler for the polling stream; any error is swallowed.
 */
final class NoopAction4 implements Action1 {
	private static final NoopAction4 instance = new NoopAction4();

	private NoopAction4() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
	}
}
