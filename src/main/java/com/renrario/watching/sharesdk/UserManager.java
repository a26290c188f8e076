/*
 * Keeps the signed-in social accounts for each share platform in two places: in memory in
 * accountItems, and as one JSON entry per platform in SharedPreferences. It also turns a platform
 * identity into an app user through the user info API. The static block swaps the inherited
 * singleton for this class, and the constructor reloads every platform's cached entry. Writes go
 * through saveCache, either on the caller's thread or on a single background thread. Removal
 * clears both the map entry and the platform's preference file. Login flows start in
 * AuthorizeManager and end in login, which reports to a UserInfoCallback on the main thread.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.renrario.watching.AppGlobals;
import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.UserApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.model.UserInfoResp;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.usercredit.AccountItem;
import com.renrario.watching.usercredit.SinaShareAccountManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UserManager extends SinaShareAccountManager {
    protected static final String USER_INFO_KEY = "user_info";
    private static final String LOGIN_PLATFORM_TYPE_KEY = "login_platform";
    /**
     * Bound to the looper of the thread that creates the instance, which is the thread that first
     * initializes this class. That thread needs a Looper, and posted Runnables run there.
     */
    protected Handler mHandler = new Handler(Looper.myLooper());
    /**
     * One daemon thread, so queued writes run one at a time in submission order and never keep the
     * process alive.
     */
    protected final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public final Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "UM-Background executor service");
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    });

    static {
        // Replaces the parent's instance so getInstance can cast it. The cast holds only after
        // this static block has run.
        instance = new UserManager();
    }


    protected UserManager() {
        loadDataFromPref();
    }

    public static UserManager getInstance() {
        return (UserManager) instance;
    }

    /**
     * Builds a fresh map first and swaps it in with clear plus putAll, so an exception while
     * loading leaves the old contents in place. Each platform contributes one item, a blank
     * AccountItem when nothing is stored, keyed by its account. Items that share an account key
     * overwrite earlier ones in enum order.
     */
    public void loadDataFromPref() {
        Map<String, AccountItem> items = new HashMap<>();
        PlatformType[] types = PlatformType.values();
        if (types != null && types.length > 0) {
            for (PlatformType type : types) {
                final AccountItem item = getUserInfoByPlatform(type.name());
                items.put(item.getAccount(), item);
            }
        }
        accountItems.clear();
        accountItems.putAll(items);
    }

    @Override
    protected void requestToWriteAccount(AccountItem item) {
        // Writes synchronously on the caller's thread, unlike requestToWriteSocials.
        saveCache(item, item.getProtocol());
    }

    @Override
    protected void removeAccountWithoutCallback(String account) {
        // An unknown account is ignored. Otherwise the preference file of the item's protocol is
        // cleared along with the map entry.
        final AccountItem item = getAccount(account);
        if (item != null) {
            accountItems.remove(account);
            clearCache(item.getProtocol());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // platform account
    ///////////////////////////////////////////////////////////////////////////

    protected void runInBackground(final Runnable task) {
        // Exceptions from the task are swallowed so a failing write never reaches the executor,
        // and the caller gets no sign of failure.
        backgroundExecutor.submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    task.run();
                } catch (final Exception ignored) {
                    // ignored
                }
            }
        });
    }

    /**
     * Clears the preference file of every PlatformType, whether or not an account was stored
     * there.
     */
    protected void requestToRemoveSocials() {
        // clear all information.
        PlatformType[] types = PlatformType.values();
        if (types != null && types.length > 0) {
            for (PlatformType type : types) {
                clearCache(type.name());
            }
        }
    }


    protected void requestToWriteSocials(final AccountItem item) {
        runInBackground(new Runnable() {
            @Override
            public final void run() {
                saveCache(item, item.getProtocol());
            }
        });
    }

    /**
     * File name and key are both USER_INFO_KEY plus the protocol. For example, protocol QQ gives
     * the file and key user_infoQQ, which holds the item as Gson JSON. From API 9 on, apply writes
     * asynchronously; commit is the blocking path for older devices.
     */
    public void saveCache(AccountItem accountItem, String protocol) {
        String key = USER_INFO_KEY + protocol;
        SharedPreferences userInfoSharedPreferences = TTYCApplication.appContext.getSharedPreferences(key, Activity.MODE_PRIVATE);
        SharedPreferences.Editor userInfoEditor = userInfoSharedPreferences.edit();
        userInfoEditor.putString(key, new GsonBuilder().create().toJson(accountItem));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            userInfoEditor.apply();
        } else {
            userInfoEditor.commit();
        }
    }

    public AccountItem getUserInfoByPlatform(String protocol) {
        String key = USER_INFO_KEY + protocol;
        SharedPreferences userInfoSharedPreferences = TTYCApplication.appContext.getSharedPreferences(key, Activity.MODE_PRIVATE);
        String json = userInfoSharedPreferences.getString(key, "");
        // A missing or empty entry yields a new blank AccountItem rather than null. Malformed JSON
        // throws from Gson.
        return TextUtils.isEmpty(json) ? new AccountItem() : new GsonBuilder().create().fromJson(json, AccountItem.class);
    }


    private void clearCache(String platform) {
        String key = USER_INFO_KEY + platform;
        SharedPreferences userInfoSharedPreferences = TTYCApplication.appContext.getSharedPreferences(key, Activity.MODE_PRIVATE);
        SharedPreferences.Editor userInfoEditor = userInfoSharedPreferences.edit();
        userInfoEditor = userInfoEditor.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            userInfoEditor.apply();
        } else {
            userInfoEditor.commit();
        }
    }

    private int getLoginPlatformType() {
        SharedPreferences sharedPreferences = TTYCApplication.appContext.getSharedPreferences(LOGIN_PLATFORM_TYPE_KEY, Activity.MODE_PRIVATE);
        // -1 means no login platform type was ever saved.
        int typeNum = sharedPreferences.getInt(LOGIN_PLATFORM_TYPE_KEY, -1);
        return typeNum;
    }

    private void saveLoginPlatformType(int platformTypeNumber) {
        SharedPreferences sharedPreferences = TTYCApplication.appContext.getSharedPreferences(LOGIN_PLATFORM_TYPE_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor = editor.putInt(LOGIN_PLATFORM_TYPE_KEY, platformTypeNumber);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    protected void onReceiveUserInfoFailure(final String openId, final String token, final PlatformType type,
                                            final String refreshToken, final String errorMsg, final UserInfoCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public final void run() {
            }
        });
    }

    public AccountItem getSocialAccount(String account) {
        return accountItems.get(account);
    }

    @Override
    public AccountItem getPlatformAccountItem(PlatformType type) {
        AccountItem socials = null;
        long lastSyncTime = 0;
        for (AccountItem item : accountItems.values()) {
            if (item != null && type != null && type.name().equalsIgnoreCase(item.getProtocol())) {
                long syncTime = item.getLastSync() != null ? item.getLastSync().getTime() : -1;
                if (syncTime > lastSyncTime) {
                    socials = item;
                    lastSyncTime = syncTime;
                }
            }
        }
        return socials;
    }

    @Override
    public String getPlatformAccount(PlatformType type) {
        AccountItem socials = getPlatformAccountItem(type);
        // Null when no synced item exists for the type. The nickname and token getters below
        // follow the same rule.
        return socials != null ? socials.getAccount() : null;
    }

    public String getPlatformNickName(PlatformType type) {
        AccountItem socials = getPlatformAccountItem(type);
        return socials != null ? socials.getNickName() : null;
    }

    public String getPlatformAccessToken(PlatformType type) {
        AccountItem socials = getPlatformAccountItem(type);
        // The access token is read from the item's resource field.
        return socials != null ? socials.getResource() : null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // login
    ///////////////////////////////////////////////////////////////////////////

    protected void login(String uid, final PlatformType type, final UserInfoCallback callback) {
        login(uid, type, null, null, callback);
    }

    protected void login(final String phoneNumber, final String verifycode, UserInfoCallback callback) {
        login(phoneNumber, PlatformType.MobileCom, phoneNumber, verifycode, callback);
    }

    protected void login(final String uid, final String token, final String nickName, UserInfoCallback callback) {
        login(uid, PlatformType.MI, token, nickName, callback);
    }

    /**
     * A null type returns at once without calling the callback.
     */
    protected void login(final String uid, final PlatformType type, String token, String nickName, final UserInfoCallback callback) {
        if (type == null) {
            return;
        }

        String platformType = null;
        String avatar;
        // Only types declared before MobileCom in the enum take this branch. When an item is
        // cached under uid, its nickname and avatar replace any nickname passed in.
        if (PlatformType.MobileCom.ordinal() > type.ordinal()) {
            new StringBuilder("UI Login: type=[").append(type.name()).append("]");
            AccountItem item = accountItems.get(uid);
            if (item != null) {
                item.getAccount();
                item.getResource();
                nickName = item.getNickName();
                avatar = item.getAvatar();
            } else {
                avatar = null;
            }

            // Maps Wechat, QQ and SinaWeibo to the codes "2", "3" and "1" sent to getUserInfo. Any
            // other type in this branch, and every type from MobileCom on, sends a null code.
            if (PlatformType.Wechat.ordinal() == type.ordinal()) {
                platformType = "2";
            } else if (PlatformType.QQ.ordinal() == type.ordinal()) {
                platformType = "3";
            } else if (PlatformType.SinaWeibo.ordinal() == type.ordinal()) {
                platformType = "1";
            }
        } else {
            avatar = null;
        }

        // Results are delivered on the Android main thread. On success the response data is cast
        // to UserInfoResp and passed to onUserInfo with the uid. The callback is dereferenced in
        // both outcomes, so it must be non-null.
        AppComponents.getInstance().getApiClient().create(UserApiService.class)
                .getUserInfo(platformType, uid, avatar, nickName)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                BaseResponse resp = (BaseResponse) o;
                UserInfoResp data = (UserInfoResp) resp.data;
                new StringBuilder().append(resp.data);
                callback.onUserInfo(uid, data);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                // On failure the callback gets onUserInfoError with the uid and an empty
                // message.
                callback.onUserInfoError(uid, "");
            }
        });
    }

    /**
     * Clears the in-memory map and every platform's stored entry, then posts the success toast to
     * mHandler's thread rather than the caller's.
     */
    protected void logout(Activity activity, PlatformType type, PlatformActionListener listener) {
        // Firstly, reset all account items.
        accountItems.clear();
        requestToRemoveSocials();

        // Finally, show a toast for a successful logout.
        mHandler.post(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(AppGlobals.getAppContext(), R.string.share_lib_logout_sucess, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void doLogin(Activity activity, final UserInfoCallback callback) {
        // Logs in on SinaWeibo through whichever AuthorizeManager instance is current. The string
        // passed to onUserInfo becomes the uid for the server lookup, with no token or nickname.
        AuthorizeManager.getInstance().doLogin(activity, PlatformType.SinaWeibo, new PlatformActionListener() {
            @Override
            public void onUserInfo(PlatformType type, String data) {
                login(data, type, callback);
            }
        });
    }

    public void doLogin(Activity activity, final PlatformActionListener listener) {
        // Goes through doAuthorize rather than AuthorizeManager.doLogin, so it checks
        // authorization state and uses the authorize handler on SinaWeibo.
        AuthorizeManager.getInstance().doAuthorize(activity, listener);
    }

    public void doInLogin(Activity activity, final Runnable loginCallback) {
        // Runs loginCallback immediately when SinaWeibo is already authorized. Otherwise it starts
        // authorization and hands the callback to the handler to run later.
        AuthorizeManager.getInstance().doInAuthorized(activity, loginCallback);
    }
}
