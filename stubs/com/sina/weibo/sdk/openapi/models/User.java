// Stand-in for the Sina Weibo SDK: a user profile as returned by the open API.
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String id;
    public String screen_name;
    public String avatar_large;
    public String gender;
    public String description;

    /**
     * Null for text that is not a JSON object or a profile without an id.
     */
    public static User parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static User parse(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("id"))) {
            return null;
        }
        User user = new User();
        user.id = json.optString("id");
        user.screen_name = json.optString("screen_name");
        user.avatar_large = json.optString("avatar_large");
        user.gender = json.optString("gender");
        user.description = json.optString("description");
        return user;
    }
}
