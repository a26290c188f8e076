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
	 * Every method here is empty, so subclasses override only the callbacks they need. Nothing
	 * here forwards the three platform callbacks to the typed on* methods.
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
	 * 分享开始
	 */
	public void onShareStart(final PlatformType type) {
	}
	
	/**
	 * 分享成功
	 */
	public void onShareSuccess(final PlatformType type) {
	}
	
	/**
	 * 分享取消
	 */
	public void onShareCancel(final PlatformType type) {
	}
	
	/**
	 * 分享错误
	 */
	public void onShareError(final PlatformType type, final String string) {
	}
	
	/**
	 * 授权开始
	 */
	public void onAuthStart(final PlatformType type) {
	}
	
	/**
	 * 授权成功
	 */
	public void onAuthSuccess(final PlatformType type) {
	}
	
	/**
	 * 授权取消
	 */
	public void onAuthCancel(final PlatformType type) {
	}
	
	/**
	 * No-op default, like every other callback here.
	 */
	public void onAuthError(final PlatformType type) {
	}
	
	public void onUserInfoStart(final PlatformType type) {
	}
	
	public void onUserInfoSuccess(final PlatformType type) {
	}
	
	public void onUserInfoCancel(final PlatformType type) {
	}
	
	public void onUserInfoError(final PlatformType type) {
	}
	
	public void onPayStart(final PlatformType type) {
	}
	
	public void onPayFinish(final PlatformType type) {
	}

	
	/**
	 * 分享失败的提示语
	 *
     * @param resultMsg 分享失败的信息
     */
	public void onShareFailed(PlatformType type, final String resultMsg) {
	}
}
