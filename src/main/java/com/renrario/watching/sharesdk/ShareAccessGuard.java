/*
 * Runs a share action only when the activity is alive and the network is up, and shows a
 * network-unavailable toast when the network is down.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;

import com.renrario.watching.utils.NetworkUtils;
import com.renrario.watching.view.dialog.NetworkUnavailableToast;

/**
 * 功能描述：满足条件时执行分享操作
 */

public final class ShareAccessGuard {

    private Activity activity;
    private Runnable action;

    public ShareAccessGuard(Activity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    /**
     * 根据参数执行操作，满足条件返回true；
     * 如果返回false，表示无效果。
     */
    public final boolean runIfAllowed() {
        if (action == null || activity == null || activity.isFinishing()) {
            return false;
        }

        // A null activity or action returns false before this check, so those cases never show the
        // toast.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(activity);
        if (!networkAvailable) {
            if (activity != null && !activity.isFinishing()) {
                new NetworkUnavailableToast(activity).setNetworkUnavailable();
                NetworkUnavailableToast.show();
            }
        }

        if (!networkAvailable) {
            return false;
        }

        // The action runs synchronously on the caller's thread, so a true result means it has
        // already returned.
        action.run();
        return true;
    }

}
