package com.renrario.watching.page.news;

import rx.functions.Action1;

/**
 * Error handler for markRefreshed. A failed save posts no RefreshedEvent and is otherwise ignored.
 */
final class NoopAction3 implements Action1 {
	private static final NoopAction3 instance = new NoopAction3();

	private NoopAction3() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
	}

}
