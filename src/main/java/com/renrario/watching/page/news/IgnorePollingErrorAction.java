/*
 * A stateless singleton Action1 whose call does nothing. startPolling passes it as the error
 * handler, so a failed tick is dropped instead of going to RxJava's default error handling.
 */
package com.renrario.watching.page.news;

import rx.functions.Action1;

final class IgnorePollingErrorAction implements Action1 {
	private static final IgnorePollingErrorAction instance = new IgnorePollingErrorAction();

	private IgnorePollingErrorAction() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
	}
}
