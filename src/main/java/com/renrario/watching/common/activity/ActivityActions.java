/*
 * Shared close action for the click listeners in this package, so every close button prepares the
 * activity the same way before going home.
 */
package com.renrario.watching.common.activity;

import com.renrario.watching.utils.ActivityUtils;

final class ActivityActions {

    /**
     * ActivityUtils.prepareToClose always runs before activity.backToHome().
     */
    static void closeActivity(BaseActivity activity) {
        ActivityUtils.prepareToClose(activity);
        activity.backToHome();
    }
}
