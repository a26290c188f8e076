/*
 * Gives empty bodies for the three PlatformListener callbacks and for a set of per-type hooks, so
 * a subclass overrides only the events it cares about. No method here calls another, and every
 * body does nothing, so an event that is not overridden is silently ignored.
 */
package com.renrario.watching.sharesdk;

import com.renrario.watching.share.callback.PlatformListener;
import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.platforms.PlatformType;

/**
 * 公共平台分享回调监听器的默认实现类
 *
 */
public abstract class ShareCallbackAdapter implements PlatformListener {
	
	/**
	 * The action code arrives untouched; this adapter does not route it to the per-type hooks
	 * below.
	 */
	@Override
	public void onComplete(SharePlatform platform, int action) {
		
	}

	@Override
	public void onError(SharePlatform platform, int action) {
		
	}

	@Override
	public void onCancel(SharePlatform platform, int action) {
		
	}
	
	/**
	 * 授权成功
	 */
	public void onAuthorizeComplete(final PlatformType type) {
	}
	
	/**
	 * 取消授权成功
	 */
	public void onUnauthorizeComplete(final PlatformType type) {
	}
	
	/**
	 * 分享成功
	 */
	public void onShareComplete(final PlatformType type) {
	}
	
	/**
	 * 请求信息成功
	 */
	public void onUserInfoComplete(final PlatformType type, final String account) {
	}
	
	/**
	 * 请求信息失败
	 */
	public void onUserInfoError(final PlatformType type) {
	}
	
	/**
	 * 授权失败
	 */
	public void onAuthorizeError(final PlatformType type) {
	}
	
	/**
	 * 取消授权失败
	 */
	public void onUnauthorizeError(final PlatformType type) {
	}
	
	/**
	 * The error and login hooks below carry only the platform type, unlike onShareFailed, which
	 * also receives a message.
	 */
	public void onShareError(final PlatformType type) {
	}
	
	public void onInviteComplete(final PlatformType type) {
	}
	
	public void onInviteError(final PlatformType type) {
	}
	
	public void onLoginComplete(final PlatformType type) {
	}
	
	public void onLogoutComplete(final PlatformType type) {
	}
	
	public void onLoginError(final PlatformType type) {
	}
	
	public void onLogoutError(final PlatformType type) {
	}

	
	/**
	 * 分享失败的提示语
	 *
     * @param resultMsg 分享失败的信息
     */
	public void onShareFailed(PlatformType type, final String resultMsg) {
	}
}
