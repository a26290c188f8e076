/*
 * A stateless singleton Action1 whose call does nothing. markRefreshed passes it as the error
 * handler, so a failed save is dropped and no RefreshedEvent is posted.
 */
package com.renrario.watching.page.news;

import rx.functions.Action1;

final class IgnoreRefreshErrorAction implements Action1 {
	private static final IgnoreRefreshErrorAction instance = new IgnoreRefreshErrorAction();

	private IgnoreRefreshErrorAction() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
	}

}
