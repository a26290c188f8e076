/*
 * A stateless singleton Action1 used as the onNext handler in markTagRead. It discards the single
 * null value that the save emits.
 */
package com.renrario.watching.page.news;

import rx.functions.Action1;

final class IgnoreTagReadResultAction implements Action1 {
	private static final IgnoreTagReadResultAction instance = new IgnoreTagReadResultAction();

	private IgnoreTagReadResultAction() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
	}

}
