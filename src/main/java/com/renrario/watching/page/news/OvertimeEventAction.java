/*
 * Runs on the main thread at each polling tick from RefreshManager. It posts a
 * RefreshOvertimeEvent on the app bus when the last refresh is more than five minutes old.
 */
package com.renrario.watching.page.news;

import com.renrario.watching.app.AppComponents;
import com.renrario.watching.page.news.event.RefreshOvertimeEvent;

import rx.functions.Action1;

final class OvertimeEventAction implements Action1 {
	private static final OvertimeEventAction instance = new OvertimeEventAction();

	private OvertimeEventAction() {
	}

	public static Action1 get() {
		return instance;
	}

	@Override
	public void call(Object o) {
		// lastRefreshTime is 0 until markRefreshed runs, so the first tick always posts. After a
		// refresh at time T, ticks post again once the clock passes T + 300000 ms.
		if (System.currentTimeMillis() - RefreshManager.lastRefreshTime > 5 * 60 * 1000) {
			AppComponents.getInstance().getBus().post(new RefreshOvertimeEvent());
		}
	}

}
