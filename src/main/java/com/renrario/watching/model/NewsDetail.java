/*
 * Extends a feed item with its body as a list of segments, a separate image-segment list, liked,
 * stepped and favorited flags, and logo and share URLs. Each int flag reads as a boolean where
 * nonzero means set. The two URL getters fall back to app string resources when their field is
 * null or empty.
 */
package com.renrario.watching.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renrario.watching.R;
import com.renrario.watching.page.news.NewsType;
import com.renrario.watching.utils.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class NewsDetail extends News implements Serializable {

    @SerializedName("logo_url")
    public String logoURL;
    @SerializedName("share_url")
    public String shareURL;

    public static class NewsSegment implements Serializable {
        public static final String SEGMENT_TYPE_IMAGE = "image";
        public static final String SEGMENT_TYPE_TEXT = "text";

        public String type;
        public String text;
        public Image image;
        public Video video;

    }

    /**
     * The JSON "content" key fills this list; each segment carries a type string plus text, image
     * and video fields.
     */
    @SerializedName("content")
    public List<NewsSegment> segments;

    public String htmlContent;

    public List<NewsSegment> imageSegments;

    public int liked;

    public int stepped;

    public int favorited;

    public boolean isFavorited() {
        return favorited != 0;
    }

    /**
     * Writes only 1 or 0, so isFavorited reflects the most recent call.
     */
    public void setFavorited(boolean isFavorite) {
        this.favorited = isFavorite ? 1 : 0;
    }

    public boolean isLiked() {
        return liked != 0;
    }

    public boolean isStepped() {
        return stepped != 0;
    }

    /**
     * Takes the first entry of imageSegments for NewsType.NEWS, or of segments for NewsType.PIC.
     * Any other type, an empty or null list, or a first segment with no image or an empty url
     * gives null. Only the first segment is checked: if segments holds a text segment followed by
     * an image segment, PIC returns null and the later image is never reached.
     */
    public String getFirstImageUrl(NewsType type) {
        NewsSegment firstImageSegment = null;
        if (type == NewsType.NEWS) {
            if (CollectionUtils.isNotEmpty(imageSegments)) {
                firstImageSegment = imageSegments.get(0);
            }
        } else if (type == NewsType.PIC) {
            if (CollectionUtils.isNotEmpty(segments)) {
                firstImageSegment = segments.get(0);
            }
        }
        if (firstImageSegment != null) {
            if (firstImageSegment.image != null
                    && !TextUtils.isEmpty(firstImageSegment.image.url)) {
                return firstImageSegment.image.url;
            }
        }
        return null;
    }

    public String getLogoURL(Context context) {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the resource
        // string; getShareURL follows the same rule.
        return TextUtils.isEmpty(logoURL) ? context.getResources().getString(R.string.logo_url) : logoURL;
    }

    public String getShareURL(Context context) {
        return TextUtils.isEmpty(shareURL) ? context.getResources().getString(R.string.app_download_url) : shareURL;
    }
}
