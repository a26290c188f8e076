/*
 * Connects the app's share layer to the Sina Weibo SDK. It authorizes through SsoHandler, posts
 * statuses for share and invite, and logs out, reporting each outcome to a ShareResultHandler with
 * a fixed number per operation: 1 authorize, 2 logout, 5 share, 6 user info, 7 invite. Credentials
 * live in SinaShareAccountManager. Authorization stores the uid and access token there, and every
 * post and logout rebuilds an Oauth2AccessToken from its current account. After authorization
 * succeeds, a profile request writes nickname, avatar, gender and description back to the stored
 * account.
 */
package com.renrario.watching.share.platforms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrario.watching.share.ImageUtils;
import com.renrario.watching.share.callback.ShareOption;
import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.entity.Friend;
import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.sharesdk.AuthorizeManager;
import com.renrario.watching.sharesdk.ShareResultHandler;
import com.renrario.watching.usercredit.AccountItem;
import com.renrario.watching.usercredit.SinaShareAccountManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener classes are inner (non-static) classes, so they can reach the outer instance, as
 * WeiboUserListener does through SinaWeiboDefaultPlatform.this.
 */
public class SinaWeiboDefaultPlatform extends BasePlatform {
	
	/**
	 * A new handler is created on each authorize call and kept so onActivityResult can pass the
	 * SSO result back to that same handler.
	 */
	protected SsoHandler ssoHandler;

	public SinaWeiboDefaultPlatform(Activity activity, ShareResultHandler adapter) {
		super(activity, adapter);
		// isAuthorized looks up the stored account by this platform type.
		setPlatformType(PlatformType.SinaWeibo);
	}
	
	@Override
	public final boolean isAuthorized() {
		// Authorization is judged only by whether a stored account exists, not by token expiry; a
		// null or empty uid counts as unauthorized.
		String uid = SinaShareAccountManager.getInstance().getPlatformAccount(getPlatformType());
		return uid != null && uid.length() > 0;
	}
	
	@Override
	public final void authorize() {
		// With no activity, or one that is finishing, nothing starts and the handler gets no
		// callback.
		if (null == getActivity() || getActivity().isFinishing()) {
			return;
		}
		int versionCode = 0;
		PlatformInfo ci = getPlatformInfo();
		// Without platform info there is no app key, so authorization is abandoned, again with no
		// callback.
		if(ci==null) return;
		// Scans the installed packages for the Weibo client. When it is absent, versionCode stays
		// 0 and the web flow below is chosen.
		List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
		if (packages != null) {
			for (PackageInfo pi : packages) {
				if (pi != null && (new String("com.sina.weibo")).equalsIgnoreCase(pi.packageName)) {
					versionCode = pi.versionCode;
					break;
				}
			}
		}
		String app_key = ci.getAppKey();
		String redirect_url = ci.getRedirectUrl();
		String scope = ci.getScope();
		ssoHandler = new SsoHandler(getActivity(), new AuthInfo(getActivity(), app_key, redirect_url, scope));
		// older Weibo clients only support web authorization
		if (versionCode < 611) {
			ssoHandler.authorizeWeb(new WeiboAuthListener(getActivity(), this, getListener()));
		} else {
			ssoHandler.authorize(new WeiboAuthListener(getActivity(), this, getListener()));
		}
		
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ssoHandler is only set by authorize, so results that arrive before any authorization
		// attempt are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void unauthorize() {
		// The access token is the current account's stored resource string, paired with its uid.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(SinaShareAccountManager.getInstance().getCurrentAccount());
		token.setToken(SinaShareAccountManager.getInstance().getCurrentAccountResource());
		// Without platform info no logout request is sent, and WeiboUnauthorizeListener is never
		// called.
		if (getPlatformInfo() != null) {
			new LogoutAPI(getActivity(), getPlatformInfo().getAppKey(), token).logout(new WeiboUnauthorizeListener(getActivity(), this, getListener()));
		}
	}
	
	@Override
	public final void invite(ShareParams params) {
		// The caller has to call invite again once authorization has completed.
		if (!isAuthorized()) {
			authorize();
			return;
		}
		
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(SinaShareAccountManager.getInstance().getCurrentAccount());
		token.setToken(SinaShareAccountManager.getInstance().getCurrentAccountResource());
		
		PlatformInfo platformInfo = getPlatformInfo();
		// A missing platform info gives an empty app key rather than stopping the request.
		StatusesAPI statusesAPI = new StatusesAPI(getActivity(), platformInfo == null ? "" : platformInfo.getAppKey(), token);
		
		// Image sources are tried in this order: local path, in-memory bitmap, remote URL, then
		// text only. For example, params with both imgPath and imgUrl upload the decoded file and
		// ignore the URL.
		if (!TextUtils.isEmpty(params.imgPath)) {
			// Any exception while decoding the file falls back to a text-only post instead of an
			// error callback.
			try {
				Bitmap bitmap = ImageUtils.decodeSampled(params.imgPath);
				statusesAPI.upload(params.text, bitmap, null, null, new WeiboInviteListener(getActivity(), this, getListener()));
			} catch (Exception e) {
				statusesAPI.update(params.text, null, null, new WeiboInviteListener(getActivity(), this, getListener()));
			}
		} else if (params.img != null) {
			statusesAPI.upload(params.text, params.img, null, null, new WeiboInviteListener(getActivity(), this, getListener()));
		} else if (!TextUtils.isEmpty(params.imgUrl)) {
			// Sends the image URL instead of bitmap data.
			statusesAPI.uploadUrlText(params.text, params.imgUrl, null, null, null, new WeiboInviteListener(getActivity(), this, getListener()));
		} else {
			statusesAPI.update(params.text, null, null, new WeiboInviteListener(getActivity(), this, getListener()));
		}
	}
	
	@Override
	public void share(final ShareParams params) {
		SinaWeiboDefaultPlatform platform = this;
		// The token is built when the runnable runs. A deferred share therefore reads the account
		// that authorization stored, not the state at call time.
		Runnable runnable = new Runnable() {
			@Override
			public final void run() {
				Oauth2AccessToken token = new Oauth2AccessToken();
				token.setUid(SinaShareAccountManager.getInstance().getCurrentAccount());
				token.setToken(SinaShareAccountManager.getInstance().getCurrentAccountResource());
				
				PlatformInfo platformInfo = getPlatformInfo();
				StatusesAPI statusesAPI = new StatusesAPI(getActivity(), platformInfo == null ? "" : platformInfo.getAppKey(), token);
				// Text longer than 2000 characters is cut to its first 2000; for example, a
				// 2500-character text posts characters 0 to 1999. This changes params.text in the
				// caller's object, and only share applies it, not invite.
				if (params.text != null && params.text.length() > 2000) {
					params.text = params.text.substring(0, 2000);
				}
				if (!TextUtils.isEmpty(params.imgPath)) {
					try {
						Bitmap bitmap = ImageUtils.decodeSampled(params.imgPath);
						// SinaWeiboDefaultPlatform.this and platform refer to the same instance.
						statusesAPI.upload(params.text, bitmap, null, null, new WeiboShareListener(getActivity(), SinaWeiboDefaultPlatform.this, getListener()));
					} catch (Exception e) {
						statusesAPI.update(params.text, null, null, new WeiboShareListener(getActivity(), platform, getListener()));
					}
				} else if (params.img != null) {
					statusesAPI.upload(params.text, params.img, null, null, new WeiboShareListener(getActivity(), platform, getListener()));
				} else if (!TextUtils.isEmpty(params.imgUrl)) {
					statusesAPI.uploadUrlText(params.text, params.imgUrl, null, null, null, new WeiboShareListener(getActivity(), platform, getListener()));
				} else {
					statusesAPI.update(params.text, null, null, new WeiboShareListener(getActivity(), platform, getListener()));
				}
			}
		};
		// When not authorized, the post is deferred until AuthorizeManager has authorization;
		// invite instead starts authorization and drops the request.
		if (!isAuthorized()) {
			AuthorizeManager.getInstance().doInAuthorized(getActivity(), runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * Turns the SDK authorization result into callbacks with code 1. A valid token is handed to
	 * onSuccess, which is protected and can be overridden.
	 */
	public class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
		Activity activity;
		SharePlatform platform;
		ShareResultHandler adapter;
		
		public WeiboAuthListener(Activity activity, SharePlatform platform, ShareResultHandler adapter) {
			this.activity = activity;
			this.platform = platform;
			this.adapter = adapter;
		}
		
		@Override
		public void onComplete(Bundle values) {
			// A missing token or a token without a valid session is reported as an error with code
			// 1.
			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
			if (token != null && token.isSessionValid()) {
				onSuccess(activity, platform, adapter, token);
			} else {
				if (adapter != null) {
					adapter.onError(platform, 1);
				}
			}
		}
		
		@Override
		public void onCancel() {
			// A cancellation goes to onCancel rather than onError, so handlers can tell it apart
			// from failure.
			if (adapter != null) {
				adapter.onCancel(platform, 1);
			}
		}
		
		@Override
		public void onWeiboException(WeiboException error) {
			if (adapter != null) {
				adapter.onError(platform, 1);
			}
		}
		
		/**
		 * Stores the account first, reports completion, then requests the user's profile.
		 */
		protected void onSuccess(Activity activity, SharePlatform platform, ShareResultHandler adapter, Oauth2AccessToken token) {
			String uid = token.getUid();
			String access_token = token.getToken();
			Date now = new Date();
			// Ten days is 864,000,000 ms, which fits in an int, so the multiplication does not
			// overflow.
			Date tenDayExpiration = new Date(now.getTime() + 10 * 60 * 60 * 24 * 1000);
			Date accessTokenExpiration = null;
			try {
				accessTokenExpiration = new Date(token.getExpiresTime());
			} catch (Exception e) {
				// fall back to the ten-day expiration below
			}
			// The stored expiration is never earlier than ten days from now. A token expiring in 3
			// days is stored with now plus 10 days, while one expiring in 30 days keeps its own
			// time.
			if (accessTokenExpiration == null || accessTokenExpiration.getTime() < tenDayExpiration.getTime()) {
				accessTokenExpiration = tenDayExpiration;
			}
			
			// A null platform or null platform info gives a null app key instead of throwing.
			String appKey = (null == platform ? null : (platform.getPlatformInfo() == null ? null : platform.getPlatformInfo().getAppKey()));
			UsersAPI users = new UsersAPI(activity, appKey, token);
			long userId = 0;
			// A non-numeric or null uid leaves userId at 0, and the profile request below is still
			// sent with 0.
			try {
				userId = Long.valueOf(uid);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			
			// The account is saved only for a non-empty uid, but completion is reported either
			// way.
			if (null != uid && uid.length() > 0) {
				SinaShareAccountManager.getInstance().addAccount(uid, null, null, null, PlatformType.SinaWeibo.name(), null, access_token, null, 1, now, accessTokenExpiration, null);
			}
			// Authorization completion is reported before the profile request, and the profile
			// outcome arrives later with code 6. One authorization can therefore produce two
			// callbacks.
			if (adapter != null) {
				adapter.onComplete(platform, 1);
			}
			users.show(userId, new WeiboUserListener(activity, platform, adapter, uid));
		}
	}
	
	/**
	 * Handles the profile response. The account is looked up by the uid string given at
	 * construction, not by the numeric id sent in the request.
	 */
	public class WeiboUserListener implements RequestListener {
		Activity activity;
		SharePlatform platform;
		ShareResultHandler adapter;
		
		String userId;
		
		public WeiboUserListener(Activity activity, SharePlatform platform, ShareResultHandler adapter, String userId) {
			this.activity = activity;
			this.platform = platform;
			this.adapter = adapter;
			this.userId = userId;
		}
		
		@Override
		public void onComplete(String jsonString) {
			if (!TextUtils.isEmpty(jsonString)) {
				new StringBuilder().append(SinaWeiboDefaultPlatform.this.getClass().getSimpleName()).append(" get user info success").append(jsonString);
				// A response that User.parse cannot turn into a User is reported as error 6, just
				// like an empty response.
				User userinfo = User.parse(jsonString);
				if (userinfo != null) {
					onSuccess(activity, platform, adapter, userId, userinfo);
				} else {
					if (adapter != null) {
						adapter.onError(platform, 6);
					}
				}
			} else {
				new StringBuilder().append(SinaWeiboDefaultPlatform.this.getClass().getSimpleName()).append(" get user info error");
				if (adapter != null) {
					adapter.onError(platform, 6);
				}
			}
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			if (adapter != null) {
				adapter.onError(platform, 6);
			}
		}
		
		protected void onSuccess(Activity activity, SharePlatform platform, ShareResultHandler adapter, String userId, User user) {
			String headUrl = user.avatar_large;
			String nick = user.screen_name;
			// Gender "f" in any case maps to "2"; anything else, null included, maps to "1".
			String gender = "f".equalsIgnoreCase(user.gender) ? "2" : "1";
			// If no account was stored for this uid, the profile is not saved, but completion 6 is
			// still reported.
			AccountItem item = SinaShareAccountManager.getInstance().getAccount(userId);
			if (item != null) {
				// The updates are chained on the result of cloneAttributes and applied by submit
				// with the activity.
				item.cloneAttributes().updateNickName(nick).updateAvatar(headUrl).updateGender(gender).updateDescription(user.description).submit(activity);
			}
			if (adapter != null){
				adapter.onComplete(platform, 6);
			}
		}
	}
	
	/**
	 * Reports share outcomes with code 5.
	 */
	protected class WeiboShareListener implements RequestListener {
		Activity activity;
		SharePlatform platform;
		ShareResultHandler adapter;
		
		public WeiboShareListener(Activity activity, SharePlatform platform, ShareResultHandler adapter) {
			this.activity = activity;
			this.platform = platform;
			this.adapter = adapter;
		}
		
		@Override
		public void onComplete(String jsonString) {
			if (!TextUtils.isEmpty(jsonString)) {
				// Only a response beginning with created_at counts as success; a non-empty
				// response of another shape reports neither completion nor error.
				if (jsonString.startsWith("{\"created_at\"")) {
					if (adapter != null) {
						adapter.onComplete(platform, 5);
					}
				}
			} else {
				// An empty response is treated as a failed post.
				if (adapter != null) {
					adapter.onError(platform, 5);
				}
			}
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			try {
				// The built message is not used afterwards; the catch keeps a failure here from
				// skipping the error callback below.
				new StringBuilder("微博分享失败 msg:").append(e.getMessage()).append(" cause:").append(e.getCause());
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			if (adapter != null) {
				adapter.onError(platform, 5);
			}
		}
	}
	
	/**
	 * Uses the same success test as the share listener, but reports with code 7.
	 */
	protected class WeiboInviteListener implements RequestListener {
		Activity activity;
		SharePlatform platform;
		ShareResultHandler adapter;
		
		public WeiboInviteListener(Activity activity, SharePlatform platform, ShareResultHandler adapter) {
			this.activity = activity;
			this.platform = platform;
			this.adapter = adapter;
		}
		
		@Override
		public void onComplete(String jsonString) {
			if (!TextUtils.isEmpty(jsonString)) {
				if (jsonString.startsWith("{\"created_at\"")) {
					if (adapter != null){
						adapter.onComplete(platform, 7);
					}
				}
			} else {
				if (adapter != null) {
					adapter.onError(platform, 7);
				}
			}
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			if (adapter != null) {
				adapter.onError(platform, 7);
			}
		}
	}
	
	/**
	 * Reports logout outcomes with code 2 and removes the local account only when the server
	 * confirms.
	 */
	protected class WeiboUnauthorizeListener implements RequestListener {
		Activity activity;
		SharePlatform platform;
		ShareResultHandler adapter;
		
		public WeiboUnauthorizeListener(Activity activity, SharePlatform platform, ShareResultHandler adapter) {
			this.activity = activity;
			this.platform = platform;
			this.adapter = adapter;
		}
		
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				boolean result = false;
				try {
					JSONObject json = new JSONObject(response);
					String resp = json.getString("result");
					// Success needs a "result" field equal to "true" in any case. A missing field
					// throws, leaves result false, and is reported as an error.
					result = "true".equalsIgnoreCase(resp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result) {
					SharePlatform platform = this.platform;
					ShareResultHandler adapter = this.adapter;
					// Removes whichever account is current when the response arrives, not the one
					// whose token was sent.
					String uid = SinaShareAccountManager.getInstance().getCurrentAccount();
					SinaShareAccountManager.getInstance().removeAccount(uid);
					if (adapter != null) {
						adapter.onComplete(platform, 2);
					}
				} else {
					if (adapter != null) {
						adapter.onError(platform, 2);
					}
				}
			} else {
				if (adapter != null) {
					adapter.onError(platform, 2);
				}
			}
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			if (adapter != null) {
				adapter.onError(platform, 2);
			}
		}
	}
	
	/**
	 * Parses a "users" JSON array into Friend objects tagged with the given account and platform
	 * type.
	 */
	protected class WeiboFriendsListener implements RequestListener {

		String account;
		PlatformType type;
		ShareOption listener;
		public WeiboFriendsListener(PlatformType type,String account,ShareOption listener) {
			this.type = type;
			this.account = account;
			this.listener = listener;
		}
		
		@Override
		public void onComplete(String response) {
			List<Friend> list = new ArrayList<Friend>();
			try{
				JSONObject objs = new JSONObject(response);
				// A missing "users" key, or a malformed response, throws into the catch below;
				// entries added before the exception stay in the list.
				JSONArray array = objs.getJSONArray("users");
				for(int i=0;i<array.length();i++){
					JSONObject item = array.getJSONObject(i);
					User user = User.parse(item);
					// Items that User.parse cannot read are skipped instead of ending the loop.
					if(user == null) continue;
					Friend friend = new Friend();
					friend.setAccount(account);
					// A null type is recorded as "unknown".
					friend.setType(type==null ? "unknown" : type.name());

					friend.setId(user.id);
					friend.setNickname(user.screen_name);
					friend.setAvatar(user.avatar_large);
					list.add(friend);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			
		}
		
	}
}
