// Stand-in for the Sina Weibo SDK: posting a status. Nothing leaves the device; the answer is the
// status as the server would report it, made from the posted text.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatusesAPI {
    private final Oauth2AccessToken token;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        Replies.post(token, listener, status(content));
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        Replies.post(token, listener, status(content));
    }

    public void uploadUrlText(String content, String imageUrl, String picId, String lat, String lon,
                              RequestListener listener) {
        Replies.post(token, listener, status(content));
    }

    private String status(String content) {
        Date now = new Date();
        String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(now);
        return "{\"created_at\":" + JSONObject.quote(createdAt)
                + ",\"id\":" + now.getTime()
                + ",\"text\":" + JSONObject.quote(content == null ? "" : content) + "}";
    }
}
