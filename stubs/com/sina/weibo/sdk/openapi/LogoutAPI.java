// Stand-in for the Sina Weibo SDK: revokes the local account's token.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {
    private final Oauth2AccessToken token;

    public LogoutAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    public void logout(RequestListener listener) {
        Replies.post(token, listener, "{\"result\":\"true\"}");
    }
}
