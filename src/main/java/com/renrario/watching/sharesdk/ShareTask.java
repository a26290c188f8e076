/*
 * Performs one share. It builds a platform listener that relays success, failure and cancel to the
 * caller's ShareResultListener, stamps the app name and logo onto the model, and hands both to
 * ShareManager.shareLogic. ShareAccessGuard wraps that work, so it runs only with a live activity
 * and a network. mergeModel can add data to the model before run.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;

import com.renrario.watching.R;
import com.renrario.watching.share.ShareManager;
import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.share.platforms.PlatformType;

/**
 * 功能描述：分享执行回掉类
 */

public final class ShareTask implements Runnable {

    private Activity activity;
    private ShareSelectModel shareModel;
    /**
     * Closed only on a reported success; failure, cancel and a refused run leave it open.
     */
    ShareSelectPopup dialog;
    //用于监听分享结果
    ShareResultListener callback;

    /**
     * Leaves shareModel null, so mergeModel must supply one before run, or run fails at setAppname
     * once the guard lets it through.
     */
    public ShareTask(Activity activity, ShareResultListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public ShareTask(Activity activity, ShareSelectModel shareModel,
                     ShareResultListener callback, ShareSelectPopup dialog) {
        this.activity = activity;
        this.shareModel = shareModel;
        this.callback = callback;
        this.dialog = dialog;
    }

    public final void mergeModel(ShareSelectModel extra) {
        // 使用extra信息丰富当前模型
        if (this.shareModel != null) {
            this.shareModel.cloneAttribute(extra);
        } else {
            this.shareModel = extra;
        }
    }

    public final void run() {
        ShareAccessGuard guard = new ShareAccessGuard(activity, new Runnable() {
            @Override
            public void run() {
                //构造分享平台回调
                PlatformActionListener listener = new PlatformActionListener() {
                    // Reached through ShareResultHandler.onShareComplete when the platform reports
                    // the share done (code 5): success for the caller, and the popup is closed.
                    @Override
                    public final void onSuccess(PlatformType result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    // Reached through ShareResultHandler.onShareError when the platform reports the
                    // share failed (code 5), so the caller is told of a failure.
                    @Override
                    public final void onFailure(PlatformType result) {
                        if (callback != null) {
                            callback.onFailure(result);
                        }
                    }

                    @Override
                    public final void onCancel(PlatformType result) {
                        if (callback != null) {
                            callback.onCancel(result);
                        }
                    }
                };

                if (callback != null) {
                    // Carries the caller's enabled flag onto the platform listener; without a
                    // callback, setEnabled is not called.
                    listener.setEnabled(callback.isEnabled());
                }

                shareModel.setAppname(activity.getString(R.string.app_name));
                shareModel.setLogoResId(R.drawable.icon);

                //分享到指定平台
                ShareManager.getInstance().shareLogic(activity, shareModel, listener);
            }
        });

        if (guard.runIfAllowed()) {
            return;
        }

        // Reached when the guard refuses because of a null or finishing activity or no network.
        // Only a Sina Weibo share reports back, as a cancel; other methods end silently. Example:
        // a WeChat share with no network shows the toast and calls nothing on callback.
        if (callback != null && shareModel != null) {
            if (shareModel.getMethod() == ShareMethod.SinaWeibo) {
                callback.onCancel(PlatformType.SinaWeibo);
            }
        }
    }

}
