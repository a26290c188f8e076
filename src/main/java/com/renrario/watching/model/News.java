/*
 * Holds one feed item, with Gson mapping snake_case JSON keys such as item_id and comment_count
 * onto camel-case fields. The item's kind lives in newsType. The four type checks compare it
 * case-insensitively against distinct fixed strings, so at most one of them is true for any value.
 * getTimeDescription passes time to RelativeTimeFormatter to get relative display text.
 */
package com.renrario.watching.model;

import com.google.gson.annotations.SerializedName;
import com.renrario.watching.page.news.time.RelativeTimeFormatter;

import java.io.Serializable;
import java.util.List;

public class News implements Serializable {
    @SerializedName("recommend_id")
    public String recommendId;
    @SerializedName("shied_color")
    public String shieldColor;
    @SerializedName("item_id")
    public String newsId;
    @SerializedName("play_count")
    public int playCounts;
    public List<String> images;

    public long time;
    @SerializedName("type_name")
    public String newsType;
    public String source;
    public String summary;
    public List<Video> videos;
    public String title;

    public int categoryId;
    public boolean isRead;

    @SerializedName("comment_count")
    public int commentCounts;
    @SerializedName("show_comment")
    public int showComment;
    public boolean isTagShowing;
    public String tag;
    public List<Comment> comments;
    @SerializedName("open_type")
    public String adOpenType;

    @SerializedName("open_url")
    public String adOpenURL;

    private final String NEWS_TYPE_NEWS = "news";
    private final String NEWS_TYPE_PIC = "pic";
    private final String NEWS_TYPE_VIDEO = "video";
    private final String NEWS_TYPE_AD = "ad";

    /**
     * Calling equalsIgnoreCase on the constant makes a null newsType return false instead of
     * throwing, and values such as "NEWS" or "News" still match.
     */
    public boolean isNewsType() {
        return NEWS_TYPE_NEWS.equalsIgnoreCase(newsType);
    }

    public boolean isPicType() {
        return NEWS_TYPE_PIC.equalsIgnoreCase(newsType);
    }

    public boolean isVideoType() {
        return NEWS_TYPE_VIDEO.equalsIgnoreCase(newsType);
    }

    public boolean isAdType() {
        return NEWS_TYPE_AD.equalsIgnoreCase(newsType);
    }

    public String getTimeDescription() {
        return RelativeTimeFormatter.formatRelativeTime(time);
    }
}
