/*
 * Holds one comment with its author, item, vip and vote values, and timestamp; Gson maps head_url
 * and user_name onto the camel-case fields. The liked int is read as a boolean where any nonzero
 * value means liked, and setLiked writes only 1 or 0. The time field goes unchanged to
 * RelativeTimeFormatter for display text.
 */
package com.renrario.watching.model;

import com.google.gson.annotations.SerializedName;
import com.renrario.watching.page.news.time.RelativeTimeFormatter;

import java.io.Serializable;

public class Comment implements Serializable {
    public static final int COMMENT_TYPE_NORMAL = 0, COMMENT_TYPE_VIP = 1;

    public String comment_id;
    public String content;
    public String item_id;
    public int vip;
    public long time;
    public String user_id;
    @SerializedName("head_url")
    public String headImageUrl;
    @SerializedName("user_name")
    public String userName;

    public int liked;
    public int vote;

    public boolean isLiked() {
        return liked != 0;
    }

    public void setLiked(boolean isLiked) {
        this.liked = isLiked ? 1 : 0;
    }

    public String getTimeDescription() {
        return RelativeTimeFormatter.formatRelativeTime(time);
    }
}
