package com.renrario.watching.sharesdk;

import com.renrario.watching.share.callback.PlatformListener;
import com.renrario.watching.share.callback.SharePlatform;

/**
 * 功能描述：分享结果数据载体
 */

public final class ShareResult {

    //结果载体
    private SharePlatform result;
    //结果状态码
    private int code;
    //回调对象
    private PlatformListener listener;
    //回调结果
    private String name;

    /**
     * name stays null until setName is called.
     */
    public ShareResult(SharePlatform result, int code, PlatformListener listener) {
        this.result = result;
        this.code = code;
        this.listener = listener;
    }

    public final SharePlatform getResult() {
        return result;
    }

    public final int getCode() {
        return code;
    }

    public final PlatformListener getListener() {
        return listener;
    }

    /**
     * Returns null unless setName was called.
     */
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

}
