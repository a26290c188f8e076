// Stand-in for the Sina Weibo SDK: the profile of the signed-in local account, whose screen name
// comes from the system property weibo.name.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    private static final String DEFAULT_NAME = "微博用户";

    private final Oauth2AccessToken token;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * Only the account the token belongs to is known; any other uid is not found.
     */
    public void show(long uid, RequestListener listener) {
        String response = null;
        if (token != null && String.valueOf(uid).equals(token.getUid())) {
            try {
                response = new JSONObject()
                        .put("id", uid)
                        .put("screen_name", System.getProperty("weibo.name", DEFAULT_NAME))
                        .put("avatar_large", "")
                        .put("gender", "m")
                        .put("description", "")
                        .toString();
            } catch (JSONException e) {
                response = null;
            }
        }
        Replies.post(token, listener, response);
    }
}
