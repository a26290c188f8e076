/*
 * Keeps the server user record in memory and in private preferences, loading it in the constructor
 * and rewriting it through saveUser on each login and logout. Login status, the user id and the
 * UserInfo view all derive from that record, and the description comes from the current
 * third-party account item. A usable /user/get result saves the user, tells listeners onLogin,
 * then syncs favorites on an io thread and posts LoginSuccessEvent on the main thread. Logout
 * clears the record, signs out of the third-party account and tells listeners onLogout.
 */
package com.renrario.watching.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.event.LoginSuccessEvent;
import com.renrario.watching.model.UserInfoResp;
import com.renrario.watching.presenter.FavoritePresenter;
import com.renrario.watching.sharesdk.UserInfoCallback;
import com.renrario.watching.sharesdk.UserManager;
import com.renrario.watching.usercredit.AccountItem;
import com.renrario.watching.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 登录用户：在 UserManager 的第三方账号之上保存服务器的用户（/user/get 的结果）。
 * Replaces UserManager's singleton in its static initializer, as UserManager replaces its own.
 */
public class AccountManager extends UserManager implements UserInfoCallback {

    /**
     * Serves both as the preferences file name and as the key inside it.
     */
    private static final String ACCOUNT_KEY = "account_user";

    public interface AccountManagerListener {
        void onLogin(UserInfo userInfo);

        void onUpdate(UserInfo userInfo);

        void onLogout();
    }

    /**
     * Listeners stay unique by equals; each notification loop walks a copy, so a listener may add
     * or remove listeners while being told.
     */
    private final List<AccountManagerListener> listeners = new ArrayList<>();
    private UserInfoResp user;

    static {
        // Assigns the inherited instance field; getInstance casts it back to AccountManager.
        instance = new AccountManager();
    }

    protected AccountManager() {
        String json = TTYCApplication.appContext.getSharedPreferences(ACCOUNT_KEY, Context.MODE_PRIVATE).getString(ACCOUNT_KEY, null);
        // With no stored entry, user stays null, so isUserLogin is false until a login saves one.
        user = json == null ? null : JsonUtils.gson.fromJson(json, UserInfoResp.class);
    }

    public static AccountManager getInstance() {
        return (AccountManager) instance;
    }

    public boolean isUserLogin() {
        // A stored record with an empty user_id counts as logged out.
        return user != null && !TextUtils.isEmpty(user.user_id);
    }

    public String getUserId() {
        return isUserLogin() ? user.user_id : null;
    }

    public UserInfo getUserInfo() {
        if (!isUserLogin()) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.name = user.user_name;
        userInfo.avatar = user.head_url;
        AccountItem item = getCurrentAccountItem();
        // The description is null when there is no current third-party account item.
        userInfo.description = item != null ? item.getDescription() : null;
        return userInfo;
    }

    /**
     * Weibo sign-in; /user/get then reports to onUserInfo or onUserInfoError.
     */
    public void doLogin(Activity activity) {
        doLogin(activity, this);
    }

    @Override
    public void onUserInfo(String uid, UserInfoResp userInfoResp) {
        // A null or id-less response is dropped: nothing is saved and no listener or event fires.
        if (userInfoResp == null || TextUtils.isEmpty(userInfoResp.user_id)) {
            return;
        }
        saveUser(userInfoResp);
        UserInfo userInfo = getUserInfo();
        for (AccountManagerListener listener : new ArrayList<>(listeners)) {
            listener.onLogin(userInfo);
        }
        // 游客收藏同步到服务器后通知登录成功
        Action1<Object> loginSuccess = new Action1<Object>() {
            @Override
            public void call(Object o) {
                AppComponents.getInstance().getBus().post(new LoginSuccessEvent());
            }
        };
        // The same action is passed as the error handler, so LoginSuccessEvent is posted whether
        // the sync succeeds or fails.
        new FavoritePresenter().syncFavorites()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginSuccess, loginSuccess::call);
    }

    /**
     * /user/get failed: the user stays logged out.
     */
    @Override
    public void onUserInfoError(String socialNumber, String label) {
    }

    public void logout() {
        // Clearing the user first means listeners told onLogout already see isUserLogin as false.
        saveUser(null);
        logout(null, null, null);
        for (AccountManagerListener listener : new ArrayList<>(listeners)) {
            listener.onLogout();
        }
    }

    /**
     * The server no longer accepts the user: log out here too.
     */
    public void handleTicketInvalidate() {
        logout();
    }

    public void addListener(AccountManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountManagerListener listener) {
        listeners.remove(listener);
    }

    private void saveUser(UserInfoResp userInfoResp) {
        user = userInfoResp;
        // Putting null removes the entry, so the next constructor run finds none and starts logged
        // out.
        TTYCApplication.appContext.getSharedPreferences(ACCOUNT_KEY, Context.MODE_PRIVATE).edit()
                .putString(ACCOUNT_KEY, userInfoResp == null ? null : JsonUtils.gson.toJson(userInfoResp)).apply();
    }
}
