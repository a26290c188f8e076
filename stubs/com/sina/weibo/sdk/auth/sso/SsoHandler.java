// Stand-in for the Sina Weibo SDK: authorization. There is no Weibo client or web login here, so
// it signs in a local account whose uid comes from the system property weibo.uid.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static final String DEFAULT_UID = "1000000001";
    /** Lifetime of a handed-out token in seconds (30 days). */
    private static final long EXPIRES_IN = 30L * 24 * 60 * 60;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        authorizeWeb(listener);
    }

    /**
     * Completes on the main looper with uid, access_token and expires_in, as a finished login
     * would.
     */
    public void authorizeWeb(final WeiboAuthListener listener) {
        String uid = System.getProperty("weibo.uid", DEFAULT_UID);
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "local-" + uid + "-" + System.currentTimeMillis());
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
    }

    /**
     * Nothing to do: authorization never goes through another activity here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
