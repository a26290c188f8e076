/*
 * Process-wide singleton that runs one update check at a time and reports to one listener.
 * checkUpdate shows progress and then subscribes with CheckSuccessAction and CheckErrorAction.
 * Those actions read the package-private listener and lastResult fields, so setListener has to
 * come before checkUpdate for any UI to appear.
 */
package com.renrario.watching.app.upgrade;

import com.renrario.watching.api.SysApiService;
import com.renrario.watching.app.AppComponents;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public final class UpgradeChecker {

    private static UpgradeChecker instance = null;
    /**
     * Read when the reply arrives rather than when the check starts, so whichever listener is set
     * at that moment receives the result.
     */
    UpgradeListener listener = null;
    SysApiService.UpdateResult lastResult = null;

    private Subscription subscription;

    private UpgradeChecker() {
    }

    public static synchronized UpgradeChecker getInstance() {
        if (instance == null) {
            instance = new UpgradeChecker();
        }
        return instance;
    }

    public final UpgradeChecker setListener(UpgradeListener listener) {
        this.listener = listener;
        return this;
    }

    final void hideProgress() {
        if (listener != null) {
            listener.hideProgress();
    }
    }

    public final void checkUpdate() {
        // Cancels a check still in flight so its reply cannot reach the listener after a new check
        // starts.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        if (listener != null) {
            listener.showProgress();
        }

        subscription = AppComponents.getInstance().getApiClient()
                .create(SysApiService.class).checkUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        CheckSuccessAction.create(UpgradeChecker.this),
                        CheckErrorAction.create(UpgradeChecker.this)
                );
    }
}
