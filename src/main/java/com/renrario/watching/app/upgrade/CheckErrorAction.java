/*
 * Error path of UpgradeChecker.checkUpdate: hides the progress shown when the check began, then
 * passes the error on if a listener is set.
 */
package com.renrario.watching.app.upgrade;

import rx.functions.Action1;

final class CheckErrorAction implements Action1<Throwable> {
	private final UpgradeChecker checker;
	private CheckErrorAction(UpgradeChecker checker) {
		this.checker = checker;
	}

	public static Action1<Throwable> create(UpgradeChecker checker){
		return new CheckErrorAction(checker);
	}

	@Override
	public final void call(Throwable e) {
		checker.hideProgress();

		if (checker.listener != null) {
			checker.listener.onError(e);
		}
	}
}
