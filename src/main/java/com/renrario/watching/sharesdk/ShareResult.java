/*
 * Holds one platform response: the SharePlatform that produced it, its integer result code, the
 * PlatformListener to notify, and an optional token.
 */
package com.renrario.watching.sharesdk;

import com.renrario.watching.share.callback.PlatformListener;
import com.renrario.watching.share.callback.SharePlatform;

/**
 * 功能描述：分享结果数据载体
 */

public final class ShareResult {

    //发起请求的平台
    private SharePlatform platform;
    //结果状态码
    private int code;
    //回调对象
    private PlatformListener listener;
    //微信授权返回的token
    private String token;

    /**
     * token stays null until setToken is called.
     */
    public ShareResult(SharePlatform platform, int code, PlatformListener listener) {
        // platform, code and listener are fixed here because none of them has a setter; nulls are
        // stored as given.
        this.platform = platform;
        this.code = code;
        this.listener = listener;
    }

    public final SharePlatform getPlatform() {
        return platform;
    }

    public final int getCode() {
        return code;
    }

    public final PlatformListener getListener() {
        return listener;
    }

    /**
     * Returns null unless setToken was called.
     */
    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

}
