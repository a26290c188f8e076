/*
 * Sina Weibo platform that checks token expiry before sharing, rewrites share text and logs in
 * through the Weibo SDK. share looks up the current account in SinaShareAccountManager; if its
 * expiry has passed, it shows a LoginExpiredDialog instead of sharing, and otherwise it replaces
 * non-null text before delegating. login chooses web or SSO authorization from the installed Weibo
 * client's version code. On success it stores the token with an expiry at least ten days out,
 * reports action 1, then requests the profile, whose success updates an existing UserManager
 * social account and reports action 6.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.share.platforms.PlatformInfo;
import com.renrario.watching.share.platforms.SinaWeiboDefaultPlatform;
import com.renrario.watching.usercredit.AccountItem;
import com.renrario.watching.usercredit.SinaShareAccountManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;

import java.util.Date;
import java.util.List;

/**
 * [新浪微博]客戶端平台定义
 * 
 */
public final class WatchingWeiboPlatform extends SinaWeiboDefaultPlatform {
	/**
	 * Keeps the constructor's activity so share can read the app label from it.
	 */
	private Activity activity;
	
	public WatchingWeiboPlatform(Activity activity, ShareResultHandler handler) {
		super(activity, handler);
		this.activity = activity;
	}

	@Override
	public final void unauthorize() {
		super.unauthorize();
	}

	@Override
	public final void share(ShareParams params) {
		// A missing account, or one with no expiry date, skips the dialog and shares normally; the
		// token counts as expired once the current time reaches its expiry.
		AccountItem account = SinaShareAccountManager.getInstance().getCurrentAccountItem();

		// 验证授权是否过期
		if (account != null && account.getExpiresin() != null
				&& new Date().getTime() >= account.getExpiresin().getTime()) {
			LoginExpiredDialog dialog = new LoginExpiredDialog(getActivity());
			// The share is dropped on this path; only the re-authorization prompt appears.
			dialog.create().show();
		} else {
			if (params != null) {
				if (params.getText() != null) {
					String title = params.getTitle();
					String url = params.getWeb_url();
					String string = "更多精彩尽在" + getAppName(activity) + "APP：";
					// The original text is replaced, not extended: title "T" and URL "U" give T,
					// then U, then the app-name suffix, with no separators.
					params.setText(title + url + string);
				}
			}
			
			super.share(params);
		}
	}
	
	public static String getAppName(Context appContext) {
		// This default is returned unchanged when the context is null.
		String appName = "在看";
		if (appContext != null) {
			PackageManager packageManager = null;
			ApplicationInfo applicationInfo = null;
			try {
				packageManager = appContext.getApplicationContext()
						.getPackageManager();
				applicationInfo = packageManager.getApplicationInfo(
						appContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				applicationInfo = null;
			}
			appName = (String) packageManager.getApplicationLabel(applicationInfo);
		}
		return appName;
	}
	
	/**
	 * 返回当前客户端平台是否有效
	 * 
	 * @return 客户端登录有效
	 */
    @Override
    public final boolean isClientValid() {
        // Valid only when both the UserManager account login and the AccountManager user login
        // report true.
        return UserManager.getInstance().isAccountLogin() && AccountManager.getInstance().isUserLogin();
    }
    
    @Override
	public final void login() {
		// No login is started without a live activity.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

        PlatformInfo info = getPlatformInfo();
        if (info != null) {
            List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
            // Stays 0 when the Weibo package is not installed, which sends the flow to web
            // authorization below.
            int version = 0;
            if (packages != null) {
                for (PackageInfo packageInfo : packages) {
                    if (packageInfo != null && new String("com.sina.weibo").equalsIgnoreCase(packageInfo.packageName)) {
                        version = packageInfo.versionCode;
                        break;
                    }
                }
            }
        	
        	// Stored in the inherited ssoHandler field; both branches use a fresh
        	// WeiboLoginListener bound to this platform.
        	ssoHandler = new SsoHandler(getActivity(), new AuthInfo(getActivity(), info.getAppKey(), info.getRedirectUrl(), info.getScope()));
        	if (version < 611) {//非SSO授权方式
				ssoHandler.authorizeWeb(new WeiboLoginListener(getActivity(), this, getListener()));
			}else {//SSO方式
				ssoHandler.authorize(new WeiboLoginListener(getActivity(), this, getListener()));
			}
        }
    }
	
	
	protected class WeiboLoginListener extends WeiboAuthListener {

		public WeiboLoginListener(Activity activity, SharePlatform platform, ShareResultHandler handler) {
			super(activity, platform, handler);
		}
		
		
		@Override
		protected void onSuccess(Activity activity, SharePlatform platform, ShareResultHandler handler, Oauth2AccessToken accessToken) {
			final String aToken = accessToken.getToken();
			String userId = accessToken.getUid();
			final int type = 1;
			final Date now = new Date();
			// 过期时间至少为十天后
			final Date since = new Date(now.getTime() + 1000L * 60 * 60 * 24 * 10);
			Date expires = since;
			try {
				expires = new Date(accessToken.getExpiresTime());
			} catch (Exception e) {
			}
			// Clamps the expiry: a token reported to expire in one day is stored as expiring in
			// ten, and a failed read keeps the ten-day value.
			if (expires == null || expires.getTime() < since.getTime()) {
				expires = since;
			}
			
			String appKey = null;
			if (platform != null && platform.getPlatformInfo() != null) {
				appKey = platform.getPlatformInfo().getAppKey();
			}
			UsersAPI mUsersAPI = new UsersAPI(activity, appKey, accessToken);
			long userIdLong = 0;
			try {
				// A non-numeric or null uid leaves 0, and the profile request below is still sent
				// with 0.
				userIdLong = Long.valueOf(userId);
			} catch (Exception e) {
				userIdLong = 0;
				e.printStackTrace();
			}

			// The account is stored only for a non-empty uid, but the handler call and the profile
			// request run either way.
			if (userId != null && userId.length() > 0)
				SinaShareAccountManager.getInstance().addAccount(userId, null, null, null, getPlatformType()
						.name(), null, aToken, null, type, now, expires, null);
			
			if (handler != null) {
				handler.onComplete(platform, 1);
			}
			
			mUsersAPI.show(userIdLong, new WeiboLoginUserListener(activity, platform, handler, userId));
		}
	}

	protected class WeiboLoginUserListener extends WeiboUserListener {

		public WeiboLoginUserListener(Activity activity, SharePlatform platform, ShareResultHandler handler, String userId) {
			super(activity, platform, handler, userId);
		}
		
		@Override
		protected void onSuccess(Activity activity, SharePlatform platform, ShareResultHandler handler, String userId, User user) {
			String iconUrl = user.avatar_large;
			String nickName = user.screen_name;
			// "f" in any letter case maps to "2"; every other value, including null, maps to "1".
			String gender = "f".equalsIgnoreCase(user.gender) ? "2" : "1";

			final UserManager userManager = UserManager.getInstance();
			AccountItem msgAccount = userManager.getSocialAccount(userId);
			// Profile data is applied only to an account that UserManager already holds for this
			// uid; otherwise only the handler is notified.
			if (msgAccount != null) {
				AccountItem newMsgAccount = msgAccount.cloneAttributes();
				newMsgAccount.updateNickName(nickName).updateAvatar(iconUrl).updateGender(gender)
						.updateDescription(user.description);

				// The edited copy is submitted, then re-added to UserManager field by field.
				newMsgAccount.submit(activity);

				userManager.addAccount(newMsgAccount.getUserName(), newMsgAccount.getNickName(),
						newMsgAccount.getAvatar(), newMsgAccount.getGender(), newMsgAccount.getProtocol(),
						newMsgAccount.getUnionName(), newMsgAccount.getResource(), newMsgAccount.getPassword(),
						newMsgAccount.getPriority(), newMsgAccount.getLastSync(), newMsgAccount.getExpiresin(),
						newMsgAccount.getDescription());
			}

			if (handler != null) {
				handler.onComplete(platform, 6);
			}
		}
	}
}
