/*
 * A stateless singleton Action1 whose call does nothing. markTagRead passes it as the error
 * handler, so a failed save of the record map is dropped.
 */
package com.renrario.watching.page.news;

import rx.functions.Action1;

final class IgnoreTagReadErrorAction implements Action1 {
	private static final IgnoreTagReadErrorAction instance = new IgnoreTagReadErrorAction();

	private IgnoreTagReadErrorAction() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
	}

}
