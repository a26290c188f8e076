/*
 * Pairs a share panel cell (its ShareMethod, icon name and id, visibility) with the content to
 * share. ShareManager reads the content getters to fill ShareParams and maps the method name to a
 * PlatformType; cloneAttribute lets one model take another's content while keeping its own cell.
 */
package com.renrario.watching.share.entity;

import android.graphics.Bitmap;

import com.renrario.watching.share.ShareMethod;

/**
 * One cell of the share panel (method, icon, label) together with the content it shares.
 */
public class ShareSelectModel {

    private ShareMethod method;
    private String icon_name;
    private int iconId;
    /**
     * Starts true in both constructors and is only read through isVisible.
     */
    private boolean visible = true;

    private String title;
    private String content;
    private String web_url;
    private String imgUrl;
    private Bitmap image;
    private String shareType;
    private String appname;
    /**
     * Zero counts as unset in cloneAttribute.
     */
    private int logoResId;

    public ShareSelectModel() {
    }

    /**
     * Leaves web_url, imgUrl, image, shareType and appname null and logoResId 0 until they are
     * set.
     */
    public ShareSelectModel(ShareMethod method, String icon_name, String title, String content, int iconId) {
        this.method = method;
        this.icon_name = icon_name;
        this.title = title;
        this.content = content;
        this.iconId = iconId;
    }

    /**
     * Copies the content that other has set; the cell itself (method, icon, visibility) stays.
     */
    public void cloneAttribute(ShareSelectModel other) {
        // A null source leaves this model unchanged.
        if (other == null) {
            return;
        }
        // Null fields are skipped, so they never erase values here: with title "A" and other.title
        // null the title stays "A", while other.content "B" replaces content.
        if (other.title != null) {
            title = other.title;
        }
        if (other.content != null) {
            content = other.content;
        }
        if (other.web_url != null) {
            web_url = other.web_url;
        }
        if (other.imgUrl != null) {
            imgUrl = other.imgUrl;
        }
        // The same Bitmap object is taken, so both models then share one image.
        if (other.image != null) {
            image = other.image;
        }
        if (other.shareType != null) {
            shareType = other.shareType;
        }
        if (other.appname != null) {
            appname = other.appname;
        }
        // Because 0 means unset, cloneAttribute can never reset logoResId back to 0.
        if (other.logoResId != 0) {
            logoResId = other.logoResId;
        }
    }

    public ShareMethod getMethod() {
        return method;
    }

    public void setMethod(ShareMethod method) {
        this.method = method;
    }

    public String getIcon_name() {
        return icon_name;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    /**
     * ShareManager shares this as imgUrl when URLUtil sees a network address, otherwise as the
     * local imgPath.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }
}
