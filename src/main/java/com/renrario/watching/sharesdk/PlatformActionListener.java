package com.renrario.watching.sharesdk;

import com.renrario.watching.share.platforms.PlatformType;

/**
 * Starts enabled. The callback methods are empty defaults and never read the flag themselves.
 */
public abstract class PlatformActionListener {
    // 平台关联监听器是否可用
    private boolean enabled = true;
    
    /**
     * 判断当前平台关联监听器是否可用
     * 
     * @return 当前平台关联监听器是否可用
     */
    public final boolean isEnabled() {
        return enabled;
    }
    
    /**
     * 设置当前平台关联监听器是否可用
     * 
     * @param enabled 当前平台关联监听器是否可用
     */
    public final void setEnabled(final boolean enabled) {
        // Only stores the flag; it neither triggers nor suppresses any callback here.
        this.enabled = enabled;
    }
    
    /**
     * 开始任务时执行的回调方法
     * 
     * @param type 指定社交平台类型
     */
    public void onStart(final PlatformType type) {}
    
    /**
     * 平台关联发现异常时执行的回调方法
     * 
     * @param type 指定社交平台类型
     * @param errMsg 异常信息
     */
    public void onError(final PlatformType type, final String errMsg) {}
    
    /**
     * 平台关联执行成功时执行的回调方法
     * 
     * @param type 指定社交平台类型
     */
    public void onSuccess(final PlatformType type) {}
    
    /**
     * 操作被取消时执行的回调方法
     * 
     * @param type 指定社交平台类型
     */
    public void onCancel(final PlatformType type) {}
    
}
