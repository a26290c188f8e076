/*
 * Turns raw platform callbacks, an action code plus the SharePlatform that raised it, into toasts
 * and per-step hooks. onComplete, onError and onCancel branch on codes 1 to 7 (authorize,
 * unauthorize, login, logout, share, user info and invite, per the branch comments) and call the
 * matching on* method; any other code does nothing. Toasts and hooks are posted to the main
 * looper, so they run in post order on the UI thread; one direct run in onCancel is the exception.
 * Two pieces of shared state steer the hooks: pendingAction, run when an authorization or login
 * succeeds, and callback, which receives share outcomes and user info.
 */
package com.renrario.watching.sharesdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renrario.watching.AppGlobals;
import com.renrario.watching.share.R;
import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.share.platforms.WechatDefaultPlatform;
import com.renrario.watching.usercredit.SinaShareAccountManager;

/**
 * 平台回调处理，处理分享、登录等各个阶段的回调处理。
 */
public class ShareResultHandler extends ShareCallbackAdapter {
    /**
     * Bound to the main looper, so posts from any thread run on the UI thread in the order they
     * were posted. This is why a toast posted before an on* call appears before the work that call
     * posts.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Gates only the unauthorize (code 2) and share (code 5) toasts, in both onComplete and
     * onError; the other toasts always show. disableToasts clears it, but setCallback overwrites
     * it from the callback's isEnabled, so it can come back on.
     */
    private boolean toastEnabled = true;

    public final void disableToasts() {
        toastEnabled = false;
    }

    /**
     * Unlike most hooks here, this method can be overridden. Example: code 5 with toastEnabled
     * false posts no toast but still posts the callback.onSuccess delivery through
     * onShareComplete.
     */
    @Override
    public void onComplete(final SharePlatform result, int code) {
        if (1 == code) {
            // 授权成功
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_authorize_sucess, Toast.LENGTH_SHORT).show();
                }
            });
            // Code 1 ends in onAuthorizeComplete, which runs pendingAction once and then clears it.
            onAuthorizeComplete(result.getPlatformType());
        } else if (2 == code) {
            // 取消授权成功
            if (toastEnabled) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_unauthorize_sucess, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            onUnauthorizeComplete(result.getPlatformType());
        } else if (3 == code) {
            // 登录成功
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_login_sucess, Toast.LENGTH_SHORT).show();
                }
            });
            // Code 3 also runs and clears pendingAction, through onLoginComplete.
            onLoginComplete(result.getPlatformType());
        } else if (4 == code) {
            // 注销成功
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_logout_sucess, Toast.LENGTH_SHORT).show();
                }
            });
            onLogoutComplete(result.getPlatformType());
        } else if (5 == code) {
            // 分享成功
            if (toastEnabled) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_share_sucess, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Code 5 reaches callback.onSuccess through onShareComplete.
            onShareComplete(result.getPlatformType());
        } else if (7 == code) {
            // 邀请好友成功
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_invite_sucess, Toast.LENGTH_SHORT).show();
                }
            });
            // Code 6 shows no toast here. It passes the current Sina account to onUserInfoComplete,
            // whatever the platform.
            onInviteComplete(result.getPlatformType());
        } else if (6 == code) {
            // 请求信息成功
            onUserInfoComplete(result.getPlatformType(), SinaShareAccountManager.getInstance().getCurrentAccount());
        }
    }

    /**
     * Mirrors onComplete: it posts one failure toast per code, with codes 2 and 5 gated by
     * toastEnabled, then calls the matching error hook. Unlike onComplete, code 6 shows a toast
     * here. Example: code 1 from Sina Weibo toasts the failure and then runs pendingAction through
     * onAuthorizeError.
     */
    @Override
    public void onError(SharePlatform result, int code) {
        if (1 == code) {
            // 授权失败
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_authorize_fail, Toast.LENGTH_SHORT).show();
                }
            });
            onAuthorizeError(result.getPlatformType());
        } else if (2 == code) {
            // 取消授权失败
            if (toastEnabled) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_unauthorize_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            onUnauthorizeError(result.getPlatformType());
        } else if (3 == code) {
            // 登录失败
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_login_fail, Toast.LENGTH_SHORT).show();
                }
            });
            onLoginError(result.getPlatformType());
        } else if (4 == code) {
            // 注销失败
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_logout_fail, Toast.LENGTH_SHORT).show();
                }
            });
            onLogoutError(result.getPlatformType());
        } else if (5 == code) {
            // 分享失败
            if (toastEnabled) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_share_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Code 5 reaches callback.onFailure through onShareError.
            onShareError(result.getPlatformType());
        } else if (7 == code) {
            // 邀请好友失败
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_invite_fail, Toast.LENGTH_SHORT).show();
                }
            });
            onInviteError(result.getPlatformType());
        } else if (6 == code) {
            // 请求信息失败
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_userinfo_fail, Toast.LENGTH_SHORT).show();
                }
            });
            onUserInfoError(result.getPlatformType());
        }
    }

    /**
     * Final, so subclasses keep this cancel handling. Of the handled codes, only 1 and 5 lead to a
     * toast or a callback: code 1 toasts and may run pendingAction, and code 5 forwards the cancel
     * to callback.
     */
    @Override
    public final void onCancel(SharePlatform result, int code) {
        if (1 == code) {
            // 授权取消
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_authorize_cancel, Toast.LENGTH_SHORT).show();
                }
            });
            // For a WechatDefaultPlatform, pendingAction runs at once on the calling thread rather
            // than through mainHandler; the Sina Weibo check below is posted instead.
            if (result instanceof WechatDefaultPlatform && pendingAction != null) {
                pendingAction.run();
            }
            // 新浪微博授权取消时同样执行待处理操作
            final PlatformType type = result.getPlatformType();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // pendingAction is read when this runs, not when it was posted, so a
                    // setPendingAction call in between decides what runs.
                    if (type == PlatformType.SinaWeibo && pendingAction != null) {
                        pendingAction.run();
                    }
                }
            });
        } else if (2 == code) {
            final PlatformType type = result.getPlatformType();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        } else if (3 == code) {
            final PlatformType type = result.getPlatformType();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        } else if (4 == code) {
            final PlatformType type = result.getPlatformType();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        } else if (5 == code) {
            final PlatformType type = result.getPlatformType();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // type is captured before posting but callback is read at run time, so
                    // clearing callback before this runs drops the cancel.
                    if (callback != null) {
                        callback.onCancel(type);
                    }
                }
            });
            // 取消分享
        } else if (7 == code) {
            final PlatformType type = result.getPlatformType();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * The action runs once on the main thread and is then cleared in finally, so it is dropped
     * even if it throws; the exception still reaches the looper. Because clearing comes after the
     * run, an action that calls setPendingAction loses the new value.
     */
    @Override
    public final void onAuthorizeComplete(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pendingAction != null) {
                        pendingAction.run();
                    }
                } finally {
                    if (pendingAction != null) {
                        pendingAction = null;
                    }
                }
            }
        });
    }

    @Override
    public final void onUnauthorizeComplete(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Reached through code 3 with the same run-then-clear as onAuthorizeComplete. Whichever of the
     * two runs first consumes the action, so the second finds it null.
     */
    @Override
    public final void onLoginComplete(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pendingAction != null) {
                        pendingAction.run();
                    }
                } finally {
                    if (pendingAction != null) {
                        pendingAction = null;
                    }
                }
            }
        });
    }

    @Override
    public final void onLogoutComplete(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The callback's onSuccess is what ShareTask's listener treats as a finished share.
     */
    @Override
    public final void onShareComplete(final PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // callback is read when the post runs, so the listener current at that moment gets
                // the result, not the one set when the platform reported.
                if (callback != null) {
                    callback.onSuccess(platform);
                }
            }
        });
    }

    @Override
    public final void onUserInfoComplete(PlatformType platform, String account) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onUserInfo(platform, account);
                }
            }
        });
    }

    @Override
    public final void onUserInfoError(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Only Sina Weibo authorization failures run pendingAction, and the action is left set, so a
     * later authorize or login success runs the same action again. For other platforms the failure
     * stops here.
     */
    @Override
    public final void onAuthorizeError(final PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (platform == PlatformType.SinaWeibo) {
                    if (pendingAction != null) {
                        pendingAction.run();
                    }
                }
            }
        });
    }

    @Override
    public final void onUnauthorizeError(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public final void onLoginError(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public final void onLogoutError(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * This forwards to callback.onFailure. With ShareTask's listener, that reports a failure to
     * its caller.
     */
    @Override
    public final void onShareError(final PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(platform);
                }
            }
        });
    }

    @Override
    public final void onInviteComplete(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public final void onInviteError(PlatformType platform) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public final void onShareFailed(PlatformType platform, String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The QQ platforms call this right after toasting their own failure message. The failure
     * still follows through onError, so nothing more is shown here.
     */
    public final void showToast() {
    }

    /**
     * onAuthorizeComplete and onLoginComplete run this and then clear it. onAuthorizeError and
     * onCancel code 1 run it and leave it set.
     */
    protected Runnable pendingAction;

    /**
     * Replaces any earlier action without running it; passing null cancels it.
     */
    public final void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Receives share success, failure, cancel and user info. All four deliveries check it for null
     * at run time, so it may stay unset.
     */
    protected PlatformActionListener callback;

    public final void setCallback(PlatformActionListener callback) {
        this.callback = callback;

        // A null callback leaves toastEnabled unchanged, while a non-null one copies its
        // isEnabled. Example: disableToasts() followed by setCallback with an enabled listener
        // turns the toasts back on.
        if (callback != null)
            this.toastEnabled = callback.isEnabled();
    }
}
