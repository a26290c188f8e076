/*
 * A base class for share result callbacks: the three outcome methods do nothing unless overridden,
 * so subclasses pick which outcomes to handle.
 */
package com.renrario.watching.sharesdk;

import com.renrario.watching.share.platforms.PlatformType;

/**
 * 功能描述：分享相关结果反馈回调接口
 */

public abstract class ShareResultListener {

    /**
     * Starts true and only disable changes it; ShareTask copies it onto its platform listener.
     */
    private boolean enabled = true;

    /**
     * 回调禁用后，无法再启用
     */
    public final void disable() {
        this.enabled = false;
    }

    /**
     * 成功回调
     */
    public void onSuccess(PlatformType platformId) {
    }

    /**
     * 失败回调
     */
    public void onFailure(PlatformType platformId) {
    }

    /**
     * 取消回调
     */
    public void onCancel(PlatformType platformId) {
    }

    /**
     * @return 是否启用，用于控制结果提示的显示
     */
    public final boolean isEnabled() {
        return enabled;
    }

}
