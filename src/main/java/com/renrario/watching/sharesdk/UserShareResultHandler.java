/*
 * A variant of ShareResultHandler that keeps the same hooks, and so the same pendingAction and
 * callback handling, but changes the toasts. onComplete shows none. onError shows fixed messages
 * only for authorize, Wechat login and user info failures. onCancel, final in the base, stays
 * unchanged. For user info it reports the account UserManager holds for that platform instead of
 * the Sina account.
 */
package com.renrario.watching.sharesdk;

import android.widget.Toast;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.platforms.PlatformType;

/**
 * 功能描述：个人信息分享处理
 */

public final class UserShareResultHandler extends ShareResultHandler {

    /**
     * All success toasts are left out here; the hooks still post callback deliveries and run
     * pendingAction for codes 1 and 3, as in the base.
     */
    @Override
    public final void onComplete(final SharePlatform result, int code) {
        if (1 == code) {
            // 授权成功
            onAuthorizeComplete(result.getPlatformType());
        } else if (2 == code) {
            // 取消授权成功
            onUnauthorizeComplete(result.getPlatformType());
        }

        // Splitting the codes into two chains changes nothing: each code matches at most one
        // branch across both, since all the tested values are distinct.
        if (3 == code) {
            // 登录成功
            onLoginComplete(result.getPlatformType());
        } else if (4 == code) {
            // 注销成功
            onLogoutComplete(result.getPlatformType());
        } else if (5 == code) {
            // 分享成功
            onShareComplete(result.getPlatformType());
        } else if (7 == code) {
            // 邀请好友成功
            onInviteComplete(result.getPlatformType());
        } else if (6 == code) {
            // 请求信息成功
            onUserInfoComplete(result.getPlatformType(), UserManager.getInstance().getPlatformAccount(result.getPlatformType()));
        }
    }

    /**
     * toastEnabled is never checked here, so disableToasts has no effect on these three messages.
     */
    @Override
    public final void onError(SharePlatform result, int code) {
        if (1 == code) {
            // 授权失败
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TTYCApplication.appContext, "平台授权失败", Toast.LENGTH_SHORT).show();
                }
            });
            onAuthorizeError(result.getPlatformType());
        } else if (2 == code) {
            onUnauthorizeError(result.getPlatformType());
        }

        if (3 == code) {
            // 登录失败
            if (PlatformType.Wechat == result.getPlatformType()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TTYCApplication.appContext, "微信平台授权仍未通过", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Non-Wechat login failures still reach onLoginError, just without a toast.
            onLoginError(result.getPlatformType());
        } else if (4 == code) {
            // 注销失败
            onLogoutError(result.getPlatformType());
        } else if (5 == code) {
            // 分享失败
            onShareError(result.getPlatformType());
        } else if (7 == code) {
            // 邀请好友失败
            onInviteError(result.getPlatformType());
        } else if (6 == code) {
            // 请求信息失败
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TTYCApplication.appContext, "平台获取用户信息失败", Toast.LENGTH_SHORT).show();
                }
            });
            onUserInfoError(result.getPlatformType());
        }
    }

}
