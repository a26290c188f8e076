/*
 * The onNext handler for markRefreshed's save. Once the records are written, it posts a
 * RefreshedEvent on the app bus, on the main thread as arranged by observeOn.
 */
package com.renrario.watching.page.news;

import com.renrario.watching.app.AppComponents;
import com.renrario.watching.page.news.event.RefreshedEvent;

import rx.functions.Action1;

final class RefreshedEventAction implements Action1 {
	private static final RefreshedEventAction instance = new RefreshedEventAction();

	private RefreshedEventAction() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
		AppComponents.getInstance().getBus().post(new RefreshedEvent());
	}

}
