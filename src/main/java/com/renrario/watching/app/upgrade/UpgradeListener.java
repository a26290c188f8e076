/*
 * Callbacks driven by UpgradeChecker: progress shown and hidden around each check, then either the
 * result or the error.
 */
package com.renrario.watching.app.upgrade;

import com.renrario.watching.api.SysApiService;

public interface UpgradeListener {

    void showProgress();
    void hideProgress();
    void onUpdateResult(SysApiService.UpdateResult result);
    void onError(Throwable e);

}
