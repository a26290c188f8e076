// Stand-in for the Sina Weibo SDK: delivers the open API answers of the local account.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

final class Replies {
    private Replies() {
    }

    /**
     * Posts the response to the main looper. Without an access token, or without a response, the
     * listener gets a WeiboException instead.
     */
    static void post(Oauth2AccessToken token, final RequestListener listener, final String response) {
        final boolean signedIn = token != null && !TextUtils.isEmpty(token.getToken());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!signedIn) {
                listener.onWeiboException(new WeiboException("invalid access token"));
            } else if (response == null) {
                listener.onWeiboException(new WeiboException("not found"));
            } else {
                listener.onComplete(response);
            }
        });
    }
}
