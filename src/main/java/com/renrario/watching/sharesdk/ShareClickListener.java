/*
 * Handles a click on one share target. It drops repeat clicks that come within a second, then
 * records a panel-share event for the chosen platform, then builds a ShareTask. If a
 * ShareActionListener was given, it receives that task and decides whether and when to run it;
 * otherwise the task runs at once. Each new task gets the ShareResultListener from the
 * constructor, or the one set later through setCallback.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;
import android.view.View;

import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.utils.ua.UserActionApi;
import com.renrario.watching.utils.ua.UserActionManager;

/**
 * 功能描述：分享按钮监听类
 */

public final class ShareClickListener implements View.OnClickListener {


    private Activity activity;
    private ShareSelectModel shareModel;
    //用于处理分享结果的回调
    private ShareResultListener callback;
    //分享按钮点击回调
    private ShareActionListener buttonCallback;
    private ShareSelectPopup dialog;

    public ShareClickListener(Activity activity, ShareSelectPopup dialog, ShareSelectModel shareModel,
                              ShareResultListener callback, ShareActionListener buttonCallback) {
        this.activity = activity;
        this.shareModel = shareModel;
        this.callback = callback;
        this.dialog = dialog;
        this.buttonCallback = buttonCallback;
    }

    public final void setCallback(ShareResultListener callback) {
        this.callback = callback;
    }

    /**
     * This field is static, so the one-second window is shared by every ShareClickListener in the
     * process: an accepted click on any share button blocks clicks on all of them for that time.
     */
    private static long lastClickTime = 0L;

    @Override
    public final void onClick(View v) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        long currentClickTime = System.currentTimeMillis();
        // A click is fast only when strictly between 0 and 1000 ms have passed since the last
        // accepted click. Example: last 5000 and now 5600 gives 600, so the click is dropped and
        // lastClickTime stays 5000. A gap of 0 or less, such as after a clock set back, counts as
        // not fast.
        final boolean isFastClick = 0 < (currentClickTime - lastClickTime)
                && (currentClickTime - lastClickTime) < 1000;
        new StringBuilder()
                .append("onShare current:").append(currentClickTime)
                .append(" last:").append(lastClickTime)
                .append(" object:").append(toString());
        if (isFastClick) {
            return;
        }
        lastClickTime = currentClickTime;

        new StringBuilder().append("onShare send:").append(System.currentTimeMillis());

        // 事件统计
        ShareMethod method = shareModel.getMethod();
        // shareModel must be non-null by here. Only the five methods below record an event; any
        // other method shares without one.
        UserActionApi api = UserActionManager.getInstance(activity).getApi();
        if (method == ShareMethod.SinaWeibo) {
            api.onPanelShareWeibo(activity);
        } else if (method == ShareMethod.WechatMoment) {
            api.onPanelShareWechatMoments(activity);
        } else if (method == ShareMethod.Wechat) {
            api.onPanelShareWechat(activity);
        } else if (method == ShareMethod.QQ) {
            api.onPanelShareQq(activity);
        } else if (method == ShareMethod.QZone) {
            api.onPanelShareQzone(activity);
        }

        // 有按钮回调时交由其处理，否则直接执行分享
        ShareTask runnable = new ShareTask(activity, shareModel, callback, dialog);
        if (buttonCallback != null) {
            buttonCallback.onShareBtnClicked(shareModel, runnable);
        } else {
            runnable.run();
        }
    }
}
