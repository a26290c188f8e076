/*
 * Supplies the shared state and defaults for share platforms: the host activity and result handler
 * given at construction, plus a platform type that a subclass must set before getPlatformInfo is
 * called. getPlatformInfo resolves that type to configuration from PlatformManager and throws when
 * either the type or its configuration is missing. isAuthorized treats a non-empty stored account
 * for the type as authorized. The remaining operations throw until a subclass overrides them, and
 * onActivityResult does nothing.
 */
package com.renrario.watching.share.platforms;

import android.app.Activity;
import android.content.Intent;

import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.sharesdk.ShareResultHandler;
import com.renrario.watching.usercredit.SinaShareAccountManager;

/**
 * 分享平台基类
 */
public abstract class BasePlatform implements SharePlatform {

    private Activity activity;
    private PlatformType platformType;
    private ShareResultHandler listener;

    private BasePlatform(Activity activity) {
        this.activity = activity;
    }

    public BasePlatform(Activity activity, ShareResultHandler listener) {
        this(activity);
        this.listener = listener;
    }

    @Override
    public final PlatformInfo getPlatformInfo() {
        // Throws instead of returning null, so callers can use the result directly; the type must
        // already be set through setPlatformType, typically in a subclass constructor.
        PlatformType platformType = this.platformType;
        if (platformType == null) {
            throw new IllegalArgumentException("PlatformType == null! Are you setType(PlatformType)?");
        } else {
            PlatformInfo platformInfo = PlatformManager.getInstance().getPlatformInfo(platformType);
            if (platformInfo == null) {
                throw new IllegalArgumentException("PlatformInfo == null! config lost please refer sharelib.xml");
            } else {
                return platformInfo;
            }
        }
    }

    public final void setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
    }

    @Override
    public final PlatformType getPlatformType() {
        return platformType;
    }

    public final Activity getActivity() {
        return activity;
    }

    protected final ShareResultHandler getListener() {
        return listener;
    }

    @Override
    public boolean isAuthorized() {
        // A null and an empty account string both count as not authorized; while platformType is
        // unset, the lookup is made with null.
        String platformAccount = SinaShareAccountManager.getInstance().getPlatformAccount(platformType);
        return platformAccount != null && platformAccount.length() > 0;
    }

    @Override
    public void authorize() {
        throw new IllegalArgumentException("Are you implement authorize()?");
    }

    @Override
    public void unauthorize() {
        throw new IllegalArgumentException("Are you implement removeAccount()?");
    }

    /**
     * Reports no usable client by default; neither WeChat platform below overrides it.
     */
    @Override
    public boolean isClientValid() {
        return false;
    }

    @Override
    public void login() {
        throw new IllegalArgumentException("Are you implement login()?");
    }

    @Override
    public void invite(ShareParams params) {
        throw new IllegalArgumentException("Are you implement invite(ShareParams)?");
    }

    @Override
    public void share(ShareParams shareParams) {
        throw new IllegalArgumentException("Are you implement share(ShareParams)?");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
