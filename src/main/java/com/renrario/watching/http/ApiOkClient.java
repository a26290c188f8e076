/*
 * Retrofit OkHttp client that rewrites each request before sending it. If there is no logged-in
 * user id and no stored auto-login id, it first runs a user activation call and blocks the calling
 * thread until that call succeeds or fails. Requests to the activation URL itself are exempt. It
 * then appends a Cookie header. For JSON request bodies, it injects an "app" object into the body,
 * carrying app, device, network, user and third-party account details. The rebuilt request then
 * goes to OkClient.
 */
package com.renrario.watching.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.UserApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.app.AppConstants;
import com.renrario.watching.model.AutoLoginResp;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.utils.AppVersionStore;
import com.renrario.watching.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedOutput;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class ApiOkClient extends OkClient {

    private static final Object sessionLock = new Object();

    private AtomicBoolean isActivating = new AtomicBoolean(false);
    /**
     * Static, so every client instance and every waiting request shares one monitor. notifyAll
     * wakes all waiters, and each one checks only its own flag, so a waiter whose activation is
     * still pending goes back to waiting.
     */
    private static final Object activationLock = new Object();

    /**
     * One thread per client instance, so activations started by concurrent requests run one after
     * another in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public Response execute(final Request request) throws IOException {

        String loginUserId = AccountManager.getInstance().getUserId();
        String autoLoginUserId = AppVersionStore.getAutoLoginUserId(TTYCApplication.appContext);
        String activateUrl = AppComponents.getInstance().getAppConfig().getApiHostUrl() + "/user/activate";
        // A request counts as authenticated if it targets the activation URL, which is compared
        // case-insensitively, or if either user id is non-empty. Example: with no login and no
        // stored auto-login id, a feed request triggers activation, while the activation request
        // itself does not.
        boolean hasAuthenticated = request.getUrl().equalsIgnoreCase(activateUrl) || !TextUtils.isEmpty(loginUserId) || !TextUtils.isEmpty(autoLoginUserId);
        if (!hasAuthenticated) {
            // 未登录且没有自动登录id时，先同步激活
            final AtomicBoolean activated = new AtomicBoolean(false);
            // The completion flag belongs to this request alone, so another request's activation
            // cannot release this one.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Both the success and the error callback mark this activation done and
                    // notify activationLock, so the request thread resumes either way.
                    UserApiService userApi = AppComponents.getInstance().getApiClient().create(UserApiService.class);

                    new StringBuilder("activate login start ").append(request.getUrl());
                    userApi.userActivate()
                            .observeOn(Schedulers.immediate())
                            .subscribeOn(Schedulers.immediate())
                            .subscribe(new Action1<BaseResponse<AutoLoginResp>>() {
                                @Override
                                public void call(BaseResponse<AutoLoginResp> response) {
                                    new StringBuilder("activate login resp ").append(request.getUrl());

                                    // A response without data or without user_id stores nothing,
                                    // but the callback below still releases the waiting request.
                                    if (response.data != null &&
                                            !TextUtils.isEmpty(response.data.user_id)) {
                                        Context context = TTYCApplication.appContext;
                                        String userId = response.data.user_id;
                                        // apply writes the preference asynchronously, after the
                                        // in-memory value is set.
                                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                                .putString("auto_login_user_id", userId).apply();
                                    }

                                    synchronized (activationLock) {
                                        activated.set(true);
                                        activationLock.notifyAll();
                                    }

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    new StringBuilder("activate login throwable ").append(request.getUrl());
                                    synchronized (activationLock) {
                                        activated.set(true);
                                        activationLock.notifyAll();
                                    }
                                }
                            });
                }
            };

            // The activation request runs on the executor thread while this thread waits on
            // activationLock.
            executor.submit(runnable);

            synchronized (activationLock) {
                try {
                    new StringBuilder("activate false wait  ").append(request.getUrl());

                    // The calling thread blocks until an activation callback has marked this
                    // activation done, even one that ran before the wait. An interrupt ends the
                    // wait and the request still proceeds.
                    while (!activated.get()) {
                        activationLock.wait();
                    }

                    new StringBuilder("activate false wait over ").append(request.getUrl());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Copies the original headers into a new list, so the request passed in is not modified.
        ArrayList<Header> headers = new ArrayList<Header>(request.getHeaders());
        headers.add(new Header("Cookie", ""));

        TypedOutput body = request.getBody();

        JsonObject reqJsonObj = null;

        // Only JsonRequestBody bodies are rewritten; any other body, or no body, is sent as it
        // was.
        if (body instanceof JsonRequestBody) {
            JsonRequestBody reqBody = (JsonRequestBody) body;
            // The body bytes are decoded with the platform default charset before they are parsed
            // as a JSON object.
            reqJsonObj = JsonUtils.gson.fromJson(new String(reqBody.getBytes()), JsonObject.class);

            JsonObject appInfo = new JsonObject();
            appInfo.addProperty("app_id", 1);
            appInfo.addProperty("app_version", AppConstants.versionName);
            appInfo.addProperty("os", 1);
            appInfo.addProperty("os_version", AppConstants.osVersion);
            appInfo.addProperty("channel", AppConstants.channelId);
            appInfo.addProperty("model", Build.MODEL);

            ConnectivityManager connectMgr = (ConnectivityManager) TTYCApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
            String network;
            // Example: no active network gives "none"; a connected Wi-Fi network gives "wifi"; any
            // other active network, such as mobile data, gives "3G".
            if (mobNetInfo == null || !mobNetInfo.isAvailable()) {
                network = "none";
            } else {
                // 获取手机的连接服务管理器
                ConnectivityManager cm = (ConnectivityManager) TTYCApplication.appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                boolean isWifi = false;
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        isWifi = networkInfo.isConnected();
                    }
                }
                network = isWifi ? "wifi" : "3G";
            }
            appInfo.addProperty("network", network);
            // A logged-in user's id takes priority; otherwise the auto-login id stored after
            // activation is sent.
            if (AccountManager.getInstance().isUserLogin()){
                appInfo.addProperty("user_id", AccountManager.getInstance().getUserId());
            }else {
                appInfo.addProperty("user_id", AppVersionStore.getAutoLoginUserId(TTYCApplication.appContext));
            }
            appInfo.addProperty("device_id", AppConstants.deviceId);
            // TelephonyManager.getDeviceId needs the phone-state permission on Android.
            TelephonyManager tm = (TelephonyManager) TTYCApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            appInfo.addProperty("imei", imei);

            AccountManager accountManager = AccountManager.getInstance();
            String openId = accountManager.getCurrentAccount();
            // The "third" block is added only when a current third-party account id exists. Its
            // "type" is set only for the three platforms checked below.
            if (!TextUtils.isEmpty(openId)) {
                JsonObject third = new JsonObject();

                PlatformType type = accountManager.getCurrentAccountPlatformType();

                if (type == PlatformType.SinaWeibo) {
                    third.addProperty("type", "weibo");
                } else if (type == PlatformType.QQ) {
                    third.addProperty("type", "qq");
                } else if (type == PlatformType.Wechat) {
                    third.addProperty("type", "weichat");
                }

                third.addProperty("id", openId);
                third.addProperty("name", accountManager.getCurrentAccountNickName());
                third.addProperty("head_url", accountManager.getCurrentAccountAvatar());
                appInfo.add("third", third);
            }
            // Adds a parsed copy of appInfo under "app", replacing any "app" member the body
            // already had.
            reqJsonObj.add("app", JsonUtils.gson.fromJson(appInfo.toString(),JsonObject.class));
        }

        if (reqJsonObj != null) {
            new StringBuilder("ApiOkClient ").append(reqJsonObj.toString());
        }
        // When a JSON body was rewritten, the new body holds the merged JSON; otherwise the
        // original body is kept below.
        body = reqJsonObj != null ? new JsonRequestBody(reqJsonObj.toString()) : null;

        Request newRequest = new Request(request.getMethod(), request.getUrl(),
                headers, body == null ? request.getBody() : body);

        new StringBuilder("api:").append(newRequest.getUrl());

        return super.execute(newRequest);
    }

}
