/*
 * Implements QQ login, logout, sharing and invites on the Tencent SDK, reporting each outcome to
 * the ShareResultHandler with a function code. Login starts in authorize; QQAuthListener stores
 * the account and chains a user-info request to QQUserListener, which updates the stored account's
 * nickname, avatar and gender. Sharing builds a Bundle in QQShareRunnable on the UI thread, and
 * the SDK result reaches QQShareListener directly or through onActivityResult. requestType is
 * shared state: share writes it and invite reads whatever value it last holds.
 */
package com.renrario.watching.share.platforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.sharesdk.ShareResultHandler;
import com.renrario.watching.usercredit.AccountItem;
import com.renrario.watching.usercredit.SinaShareAccountManager;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Date;

import org.json.JSONObject;

// Function codes passed to the listener: 1 login, 2 logout, 5 share, 6 user info, 7 invite.
public class QQDefaultPlatform extends BasePlatform {
    protected QQAuth qqAuth;
    protected QQShare qqShare;
    /**
     * Written by each share and read by invite, so an invite after a "share_type_pic" share uses
     * the image type.
     */
    private int requestType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    /**
     * Nothing in this class changes it; it is passed as the extra-int value of every share and
     * invite bundle.
     */
    private int shareFlags = 0;

    public QQDefaultPlatform(Activity activity, ShareResultHandler listener) {
        super(activity, listener);
        this.setPlatformType(PlatformType.QQ);
        // The constructor throws if getPlatformInfo() returns null, so a QQ entry must be
        // configured.
        this.qqAuth = QQAuth.createInstance(this.getPlatformInfo().getAppId(),
                activity.getApplicationContext());
        this.qqShare = new QQShare(activity, qqAuth.getQQToken());
    }

    @Override
    public final void authorize() {

        // Login is skipped with no callback when the activity is gone or finishing.
        if (this.getActivity() == null || this.getActivity().isFinishing()) {
            return;
        }

        PlatformInfo info = this.getPlatformInfo();

        if (info != null) {
            // A new Tencent instance is made on each call, with scope "all"; the result arrives at
            // QQAuthListener.onComplete.
            Tencent.createInstance(info.getAppId(), this.getActivity()).login(
                    this.getActivity(), "all",
                    new QQAuthListener(this.getActivity(), this, this.getListener()));
        }

    }

    @Override
    public final boolean isAuthorized() {
        // Delegates unchanged; being final, QZoneDefaultPlatform keeps the same check.
        return super.isAuthorized();
    }

    @Override
    public final void unauthorize() {

        // Runs on a new thread, so the listener's onComplete with code 2 fires off the main
        // thread; the id returned for this platform's type is the one removed.
        Thread thread = new Thread(new Runnable() {

            @Override
            public final void run() {

                SharePlatform platform = QQDefaultPlatform.this;
                ShareResultHandler listener = QQDefaultPlatform.this.getListener();

                String id = SinaShareAccountManager.getInstance()
                        .getPlatformAccount(platform.getPlatformType());

                SinaShareAccountManager.getInstance().removeAccount(id);

                // Code 2 is reported once removeAccount returns, whatever id was looked up.
                if (listener != null) {
                    listener.onComplete(platform, 2);
                }
            }
        });

        thread.start();
    }

    @Override
    public void invite(ShareParams message) {

        // Unlike share, the invite runnable runs on a plain background thread rather than the UI
        // thread.
        Thread thread = new Thread(new QQInviteRunnable(this.qqShare, message));

        thread.start();
    }

    @Override
    public void share(ShareParams message) {

        // With no live activity nothing is sent and no callback fires.
        if (this.getActivity() == null || this.getActivity().isFinishing()) {
            return;
        }

        // The bundle is built and shareToQQ called on the UI thread.
        this.getActivity().runOnUiThread(new QQShareRunnable(this.qqShare, message));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103: result of a QQ share request
        if (resultCode == Activity.RESULT_OK && requestCode == 10103) {
            // Only RESULT_OK results are forwarded; any other result code reaches no listener from
            // here.
            Tencent.handleResultData(data, new QQShareListener(this.getActivity(),
                    this, this.getListener()));
        }
    }

    /**
     * Chooses bundle contents from values.shareType: empty or "share_type_default" shares title,
     * text and image URL as a link; "share_type_default_type_pic" uses the app name as title and
     * the ShareParams title as summary; "share_type_pic" sends the local image path with the image
     * type. Any other non-empty type leaves the bundle empty but still calls shareToQQ.
     */
    protected class QQShareRunnable implements Runnable {
        QQShare qqShare;
        ShareParams values;

        public QQShareRunnable(QQShare qqShare, ShareParams values) {
            this.qqShare = qqShare;
            this.values = values;
        }

        public void run() {
            final Bundle bundle = new Bundle();
            // Matching ignores case, so "SHARE_TYPE_PIC" takes the picture branch.
            if (!TextUtils.isEmpty(values.shareType) && !values.shareType.equalsIgnoreCase("share_type_default")) {
                if (values.shareType.equalsIgnoreCase("share_type_default_type_pic")) {
                    requestType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
                    bundle.putString(QQShare.SHARE_TO_QQ_TITLE, values.getAppname());
                    bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, values.getWeb_url());
                    bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, values.getTitle());
                    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, values.getImgUrl());
                    bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, values.getAppname());
                    bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, requestType);
                    bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, shareFlags);
                } else if (values.shareType.equalsIgnoreCase("share_type_pic")) {
                    // Picture shares put the local path under the local-image key and send no
                    // target URL.
                    requestType = QQShare.SHARE_TO_QQ_TYPE_IMAGE;
                    bundle.putString(QQShare.SHARE_TO_QQ_TITLE, values.getAppname());
                    bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, values.getTitle());
                    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, values.getImgPath());
                    bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, values.getAppname());
                    bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, requestType);
                    bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, shareFlags);
                }
            } else {
                // The default branch uses the ShareParams title as title and its text as summary,
                // unlike the picture-link branch.
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, values.getTitle());
                bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, values.getWeb_url());
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, values.getText());
                requestType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
                bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, values.getImgUrl());
                bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, values.getAppname());
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, requestType);
                bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, shareFlags);
            }
            // A null qqShare skips the call and no callback fires.
            if (qqShare != null) {
                qqShare.shareToQQ(QQDefaultPlatform.this.getActivity(), bundle,
                        new QQShareListener(QQDefaultPlatform.this.getActivity(), QQDefaultPlatform.this, QQDefaultPlatform.this.getListener()));
            }
        }
    }

    protected class QQInviteRunnable implements Runnable {
        QQShare qqShare;
        ShareParams values;

        public QQInviteRunnable(QQShare qqShare, ShareParams values) {
            this.qqShare = qqShare;
            this.values = values;
        }

        /**
         * Always fills the link-style fields, with requestType as left by the latest share.
         */
        public void run() {
            final Bundle bundle = new Bundle();
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, values.getTitle());
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, values.getWeb_url());
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, values.getText());
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, values.getImgUrl());
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, values.getAppname());
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, requestType);
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, shareFlags);

            if (qqShare != null) {
                qqShare.shareToQQ(QQDefaultPlatform.this.getActivity(), bundle,
                        new QQInviteListener(QQDefaultPlatform.this.getActivity(), QQDefaultPlatform.this, QQDefaultPlatform.this.getListener()));
            }
        }
    }

    protected class QQAuthListener implements IUiListener {

        Activity activity;
        SharePlatform platform;
        ShareResultHandler adapter;

        public QQAuthListener(Activity activity, SharePlatform platform, ShareResultHandler adapter) {
            this.activity = activity;
            this.platform = platform;
            this.adapter = adapter;
        }

        /**
         * Takes expires_in as seconds from now and raises the result to at least ten days.
         * Example: "3600" gives one hour, below the floor, so expiry becomes now plus ten days;
         * "7776000" gives ninety days and is kept; a null or non-numeric value makes Long.valueOf
         * throw, leaving the expiry null and so also set to the floor.
         */
        public void onSuccess(Activity activity, SharePlatform platform, ShareResultHandler adapter, String id, String token, String expiresIn) {

            Date oldExpiresDate = new Date();
            // the stored expiry is at least ten days from now
            Date lowestExpiresDate = new Date(oldExpiresDate
                    .getTime() + 10 * 24 * 60 * 60 * 1000);
            Long currentTimestamp = new Date().getTime();
            Date expiresDate = null;

            try {
                Long expiresTimestamp = currentTimestamp;
                expiresTimestamp += Long.valueOf(expiresIn) * 1000;
                expiresDate = new Date(expiresTimestamp);
            } catch (Exception e) {
            }

            if (expiresDate == null
                    || expiresDate.getTime() < lowestExpiresDate.getTime()) {
                expiresDate = lowestExpiresDate;
            }

            // This token carries the raw expiresIn string, not the adjusted date, and is used only
            // for the user-info request below.
            QQToken qqToken = new QQToken(QQDefaultPlatform.this
                    .getPlatformInfo().getAppId());

            qqToken.setAccessToken(token, expiresIn);
            qqToken.setOpenId(id);

            // Passes the openid, the QQ type name, the token, the current date and the adjusted
            // expiry; onComplete only calls onSuccess with a non-empty id, so from there the check
            // always passes.
            if (id != null && id.length() > 0) {
                SinaShareAccountManager.getInstance().addAccount(
                        id, null, null, null, PlatformType.QQ.name(),
                        null, token, null, 1, oldExpiresDate,
                        expiresDate, null);
            }

            // Login is reported with code 1 before the user-info request starts, so code 6 arrives
            // later and separately.
            if (adapter != null) {
                adapter.onComplete(platform, 1);
            }

            UserInfo info = new UserInfo(QQDefaultPlatform.this.getActivity(), qqToken);

            info.getUserInfo(new QQUserListener(activity, platform, adapter, id));
        }

        /**
         * Each field is read separately, so one missing key leaves only that value null; a result
         * that is not a JSONObject leaves all three null and ends in onError code 1.
         */
        @Override
        public void onComplete(Object o) {

            String id = null;
            String expiresIn = null;
            String token = null;


            if (o != null && o instanceof JSONObject) {
                JSONObject json = (JSONObject) o;
                try {
                    id = json.getString("openid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    token = json.getString("access_token");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    expiresIn = json.getString("expires_in");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            StringBuilder log = new StringBuilder();
            log.append("UI id=[");
            log.append(id).append("]");
            log.append(", protocol=[").append("QQ").append("]");
            log.append(", token=[").append(token).append("]");

            // A missing or empty token or openid is reported through onError with code 1, and no
            // account is stored.
            if (token == null || token.length() <= 0 ||
                    id == null || id.length() <= 0) {
                if (adapter != null) {
                    adapter.onError(this.platform, 1);
                }
            } else {
                onSuccess(QQDefaultPlatform.this.getActivity(), QQDefaultPlatform.this,
                        QQDefaultPlatform.this.getListener(), id, token, expiresIn);
            }
        }

        @Override
        public void onError(UiError error) {

            // The UiError content is dropped; only code 1 reaches the adapter.
            if (adapter != null) {
                adapter.onError(this.platform, 1);
            }
        }

        @Override
        public void onCancel() {

            if (adapter != null) {
                adapter.onCancel(this.platform, 1);
            }
        }

    }

    /**
     * Carries the openid so the fetched profile can be written to the account stored under it.
     */
    protected class QQUserListener implements IUiListener {

        Activity activity;
        SharePlatform platform;
        ShareResultHandler adapter;
        String userId;

        public QQUserListener(Activity activity, SharePlatform platform, ShareResultHandler adapter, String userId) {
            this.activity = activity;
            this.platform = platform;
            this.adapter = adapter;
            this.userId = userId;
        }

        /**
         * A gender name equal to the literal below maps to "2"; any other value, null included,
         * maps to "1". Profile fields go to the stored account only when getAccount finds one, but
         * code 6 is reported either way.
         */
        protected void onSuccess(Activity activity, SharePlatform platform, ShareResultHandler adapter, String userId, String avatar, String name, String genderName) {

            String gender = null;

            if ("女".equalsIgnoreCase(genderName)) {
                gender = "2";
            } else {
                gender = "1";
            }

            AccountItem account = SinaShareAccountManager.getInstance()
                    .getAccount(userId);

            if (account != null) {
                account.cloneAttributes()//
                        .updateNickName(name)//
                        .updateAvatar(avatar)//
                        .updateGender(gender)//
                        .submit(activity);
            }

            if (adapter != null) {
                adapter.onComplete(platform, 6);
            }
        }

        @Override
        public void onComplete(Object o) {

            String avatar = null;
            String name = null;
            String gender = null;
            String ret = null;

            if (o != null && o instanceof JSONObject) {
                JSONObject json = (JSONObject) o;
                try {
                    ret = json.getString("ret");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ret must equal "0"; otherwise, or when the result is not a JSONObject, onError
                // code 6 is sent and the account stays unchanged.
                if ("0".equalsIgnoreCase(ret)) {

                    try {
                        avatar = json.getString("figureurl_qq_2");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // figureurl_qq_1 is tried only when figureurl_qq_2 is missing or empty.
                    if (avatar == null || avatar.length() == 0) {
                        try {
                            avatar = json.getString("figureurl_qq_1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        name = json.getString("nickname");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        gender = json.getString("gender");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Name or gender may still be null here if their keys were absent.
                    onSuccess(this.activity, this.platform, this.adapter, this.userId, avatar, name, gender);

                } else {
                    if (adapter != null) {
                        adapter.onError(this.platform, 6);
                    }
                }
            } else {
                if (adapter != null) {
                    adapter.onError(this.platform, 6);
                }
            }
        }

        @Override
        public void onError(UiError error) {

            if (adapter != null) {
                adapter.onError(this.platform, 6);
            }
        }

        @Override
        public void onCancel() {

            if (adapter != null) {
                adapter.onCancel(this.platform, 6);
            }
        }

    }

    protected class QQShareListener implements IUiListener {

        Activity activity;
        SharePlatform platform;
        ShareResultHandler adapter;

        public QQShareListener(Activity activity, SharePlatform platform, ShareResultHandler adapter) {
            this.activity = activity;
            this.platform = platform;
            this.adapter = adapter;
        }

        /**
         * Any completion object counts as success; its content is not checked.
         */
        @Override
        public void onComplete(Object o) {
            if (adapter != null) {
                adapter.onComplete(this.platform, 5);
            }
        }

        @Override
        public void onError(UiError error) {

            new StringBuilder("SHARE QQShareListener:onError ").append(error.errorMessage);

            new StringBuilder("QQ分享失败 ").append(error.errorDetail).append(" msg:")
                    .append(error.errorMessage);

            // The toast is shown only when the error carries a message. onError with code 5 is
            // always reported when an adapter exists.
            if (adapter != null) {
                if (!TextUtils.isEmpty(error.errorMessage)) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Posted to the UI thread, where the activity is checked again because it
                        // can finish between posting and running.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    Toast.makeText(getActivity(), "分享失败，" + error.errorMessage,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    // Called whenever the message is non-empty, even if the activity toast was
                    // skipped.
                    adapter.showToast();
                }
                adapter.onError(this.platform, 5);
            }
        }

        @Override
        public void onCancel() {

            if (adapter != null) {
                adapter.onCancel(this.platform, 5);
            }
        }

    }

    /**
     * Reports invite outcomes with code 7 whatever the result object or error holds.
     */
    protected class QQInviteListener implements IUiListener {
        Activity activity;
        SharePlatform platform;
        ShareResultHandler adapter;

        public QQInviteListener(Activity activity, SharePlatform platform, ShareResultHandler adapter) {
            this.activity = activity;
            this.platform = platform;
            this.adapter = adapter;
        }

        @Override
        public void onComplete(Object o) {
            if (adapter != null) {
                adapter.onComplete(this.platform, 7);
            }
        }

        @Override
        public void onError(UiError error) {
            if (adapter != null) {
                adapter.onError(this.platform, 7);
            }
        }

        @Override
        public void onCancel() {
            if (adapter != null) {
                adapter.onCancel(this.platform, 7);
            }
        }

    }
}
