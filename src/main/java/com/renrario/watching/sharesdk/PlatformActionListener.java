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
     * 平台关联执行成功时执行的回调方法
     * 
     * @param type 指定社交平台类型
     */
    public void onSuccess(final PlatformType type) {}
    
    /**
     * 取得用户信息时执行的回调方法
     * 
     * @param type 指定社交平台类型
     * @param account 平台账号
     */
    public void onUserInfo(final PlatformType type, final String account) {}
    
    /**
     * 平台关联执行失败时执行的回调方法
     * 
     * @param type 指定社交平台类型
     */
    public void onFailure(final PlatformType type) {}
    
    /**
     * 操作被取消时执行的回调方法
     * 
     * @param type 指定社交平台类型
     */
    public void onCancel(final PlatformType type) {}
    
}
