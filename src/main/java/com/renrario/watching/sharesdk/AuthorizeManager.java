/*
 * Holds one process-wide authorization manager that starts OAuth authorization, login and logout
 * on a share platform, using SinaWeibo when no type is passed. Every authorize and login entry
 * ends in checkStateAuthorize or checkStateLogin. Each fetches a SharePlatform from
 * PlatformManager with a ShareResultHandler that carries the caller's listener and pending
 * Runnable, then calls authorize() or login(). The platform that was started is kept in
 * oauthPlatform, so the hosting Activity must forward its onActivityResult here afterwards.
 * Subclasses replace the static instance and may override the adapter factories to change which
 * handler is built.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;
import android.content.Intent;

import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.platforms.PlatformManager;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.usercredit.SinaShareAccountManager;

import java.io.Serializable;

/**
 * 授权管理类
 */
public class AuthorizeManager implements Serializable {

    /**
     * Subclasses replace this in their static initializers, and getInstance returns whichever
     * object was assigned last, so the overrides in effect depend on which subclasses have been
     * loaded.
     */
    protected static AuthorizeManager instance = new AuthorizeManager();
    /**
     * Platform of the most recent authorize or login attempt. onActivityResult forwards to it, and
     * each new attempt overwrites it, so only the latest flow receives results.
     */
    protected SharePlatform oauthPlatform;

    public static AuthorizeManager getInstance() {
        return AuthorizeManager.instance;
    }

    /**
     * Should be created by getInstance().
     *
     * @see #getInstance()
     */
    protected AuthorizeManager() {
    }

    /**
     * Factory hook for a bare handler. The two-argument overload calls it, so an override here
     * changes the handler type for every authorization flow.
     */
    public ShareResultHandler getAuthorizeAdapter() {
        return new ShareResultHandler();
    }

    public ShareResultHandler getAuthorizeAdapter(PlatformActionListener listener) {
        return getAuthorizeAdapter(listener, null);
    }

    /**
     * Wraps the handler from the no-argument factory with the listener and the Runnable to run
     * after success. A subclass factory that returns null makes this throw
     * IllegalArgumentException.
     */
    public ShareResultHandler getAuthorizeAdapter(PlatformActionListener listener, Runnable runnable) {
        ShareResultHandler adapter = getAuthorizeAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("getAuthorizeAdapter() == null, this method should be implements!");
        }
        adapter.setCallback(listener);
        adapter.setPendingAction(runnable);
        return adapter;
    }

    /**
     * Does user authorize to sina account.
     *
     * @return true means user has authorized.
     */
    public boolean isAuthorized() {
        // Checks only the current account of the account manager, not any platform. A null or
        // zero-length account counts as not authorized.
        String account = SinaShareAccountManager.getInstance().getCurrentAccount();
        return account != null && account.length() > 0;
    }

    /**
     * Does user authorize to platform.
     *
     * @param activity The activity for initialize platform.
     * @param type     platform type.
     * @return true means user has authorized.
     */
    public boolean isAuthorized(Activity activity, PlatformType type) {
        boolean authorized = false;
        // A throwaway platform is built with an empty handler just to query its state. If
        // PlatformManager returns null for the type, the answer is false.
        SharePlatform platform = PlatformManager.getInstance().getPlatform(activity, type, getAuthorizeAdapter());
        if (platform != null) {
            authorized = platform.isAuthorized();
        }
        return authorized;
    }

    /**
     * 新浪微博授权登入
     *
     * @param activity An Activity used to initialize WeiboSDK.
     */
    public void doAuthorize(Activity activity) {
        // The do* entries check authorization first and run the pending action directly when
        // already authorized. The run* entries below always start a new authorization.
        doInAuthorized(activity, PlatformType.SinaWeibo, null, null);
    }


    public void doAuthorize(Activity activity, PlatformType type) {
        doInAuthorized(activity, type, null, null);
    }


    public void doAuthorize(Activity activity, PlatformActionListener listener) {
        doInAuthorized(activity, PlatformType.SinaWeibo, listener, null);
    }


    public void doAuthorize(Activity activity, PlatformType type, PlatformActionListener listener) {
        doInAuthorized(activity, type, listener, null);
    }

    public void doInAuthorized(Activity activity, Runnable runnable) {
        doInAuthorized(activity, PlatformType.SinaWeibo, null, runnable);
    }


    public void doInAuthorized(Activity activity, PlatformActionListener listener, Runnable runnable) {
        doInAuthorized(activity, PlatformType.SinaWeibo, listener, runnable);
    }


    public void doInAuthorized(Activity activity, PlatformType type, PlatformActionListener listener, Runnable runnable) {
        checkStateAuthorize(activity, type, listener, runnable, true);
    }


    /**
     * Resolves to the Runnable overload with a null action, so only a SinaWeibo authorization is
     * started.
     */
    public void runAuthorize(Activity activity) {
        runInAuthorized(activity, null);
    }

    public void runAuthorize(Activity activity, PlatformActionListener listener) {
        runInAuthorized(activity, listener, null);
    }

    public void runAuthorize(Activity activity, PlatformType type, PlatformActionListener listener) {
        runInAuthorized(activity, type, listener, null);
    }


    public void runInAuthorized(Activity activity, Runnable runnable) {
        runInAuthorized(activity, PlatformType.SinaWeibo, null, runnable);
    }


    public void runInAuthorized(Activity activity, PlatformActionListener listener, Runnable runnable) {
        runInAuthorized(activity, PlatformType.SinaWeibo, listener, runnable);
    }


    public void runInAuthorized(Activity activity, PlatformType type, PlatformActionListener listener, Runnable runnable) {
        checkStateAuthorize(activity, type, listener, runnable, false);
    }

    /**
     * 检查状态授权
     *
     * @param activity         An Activity used to initialize WeiboSDK.
     * @param listener         Share result handler.
     * @param runningAfterAuth Running after authorized, may be null.
     * @param isCheckAuth      是否先检查授权状态,已授权时直接执行 runningAfterAuth
     */
    @Deprecated
    protected void checkStateAuthorize(Activity activity, PlatformType type, PlatformActionListener listener, Runnable runningAfterAuth, boolean isCheckAuth) {
        // With isCheckAuth false, or when the platform reports not authorized, authorization
        // starts and the Runnable goes to the handler to run later. Otherwise the Runnable runs at
        // once on the caller's thread and the listener gets nothing from this call. Example:
        // doInAuthorized on an authorized SinaWeibo skips authorize() entirely.
        if (!isCheckAuth || !isAuthorized(activity, type)) {
            // Stored before authorize() so a result arriving through onActivityResult reaches this
            // platform. A null platform leaves the field null and nothing starts.
            oauthPlatform = PlatformManager.getInstance().getPlatform(activity, type, getInstance().getAuthorizeAdapter(listener, runningAfterAuth));
            if (oauthPlatform != null) {
                oauthPlatform.authorize();
            }
        } else {
            if (runningAfterAuth != null) {
                runningAfterAuth.run();
            }
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results after a started flow are forwarded. With no platform recorded, the result
        // is dropped.
        if (oauthPlatform != null) {
            oauthPlatform.onActivityResult(requestCode, resultCode, data);
            new StringBuilder().append(getClass().getSimpleName()).append(" oauthPlatform onActivityResult");
        } else {
            new StringBuilder().append(getClass().getSimpleName()).append(" oauthPlatform is null");
        }
    }

    /**
     * 登出授权
     * 进行退出
     *
     * @param activity
     * @param listener unauthorize result handler
     */
    public void unauthorize(Activity activity, PlatformType type, PlatformActionListener listener) {
        // Logout uses a handler that carries only the listener, so no pending action is run.
        final SharePlatform platform = PlatformManager.getInstance().getPlatform(activity, type, getInstance().getAuthorizeAdapter(listener));
        if (platform != null) {
            platform.unauthorize();
        }
    }

    /**
     * 进行退出
     *
     * @param activity
     * @param listener unauthorize result handler
     */
    public void unauthorize(Activity activity, PlatformActionListener listener) {
        // Logs out of whichever platform the current account belongs to. With no current platform
        // type nothing happens and the listener is never called.
        final PlatformType type = SinaShareAccountManager.getInstance().getCurrentAccountPlatformType();
        if (type != null) {
            unauthorize(activity, type, listener);
        }
    }

    public boolean isLogin() {
        return false;
    }

    /**
     * Does user login to platform.
     *
     * @param context The context for initialize platform.
     * @param type    platform type.
     * @return true means user has logged.
     */
    public boolean isLogin(Activity context, PlatformType type) {
        boolean authorized = false;
        // Login state comes from isClientValid rather than isAuthorized. A null platform gives
        // false.
        SharePlatform platform = PlatformManager.getInstance().getPlatform(context, type, getAuthorizeAdapter());
        if (platform != null) {
            authorized = platform.isClientValid();
        }
        return authorized;
    }

    public void doLogin(Activity activity, PlatformType type, PlatformActionListener listener) {
        doLogin(activity, type, listener, null);
    }

    /**
     * Always checks first: when already logged in, the Runnable runs at once and no login starts.
     */
    public void doLogin(Activity activity, PlatformType type, PlatformActionListener listener, Runnable runningAfterAuth) {
        checkStateLogin(activity, type, listener, runningAfterAuth, true);
    }

    /**
     * 检查状态登入
     *
     * @param activity
     * @param type
     * @param listener
     * @param runningAfterAuth
     * @param isCheckAuth      是否需要先验证登入状态,已登入时直接执行 runningAfterAuth
     */
    @Deprecated
    protected void checkStateLogin(Activity activity, PlatformType type, PlatformActionListener listener, Runnable runningAfterAuth, boolean isCheckAuth) {
        // Works like checkStateAuthorize but builds the handler through getLoginAdapter and calls
        // login() instead of authorize(). The started platform also becomes oauthPlatform, so
        // onActivityResult serves login the same way.
        if (!isCheckAuth || !isLogin(activity, type)) {
            oauthPlatform = PlatformManager.getInstance().getPlatform(activity, type, getInstance().getLoginAdapter(listener, runningAfterAuth));
            if (oauthPlatform != null) {
                oauthPlatform.login();
            }
        } else {
            if (runningAfterAuth != null) {
                runningAfterAuth.run();
            }
        }
    }

    /**
     * A separate factory from getAuthorizeAdapter, so a subclass can supply a different handler
     * for login flows only.
     */
    public ShareResultHandler getLoginAdapter() {
        return new ShareResultHandler();
    }

    public ShareResultHandler getLoginAdapter(PlatformActionListener listener) {
        return getAuthorizeAdapter(listener, null);
    }

    /**
     * Used by checkStateLogin. It calls the no-argument getLoginAdapter, so an overriding subclass
     * decides the handler type, and a null from it throws IllegalArgumentException.
     */
    public ShareResultHandler getLoginAdapter(PlatformActionListener listener, Runnable runnable) {
        ShareResultHandler adapter = getLoginAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("getAuthorizeAdapter() == null, this method should be implements!");
        }
        adapter.setCallback(listener);
        adapter.setPendingAction(runnable);
        return adapter;
    }
}
