package com.renrario.watching.share.entity;

import android.graphics.Bitmap;

/**
 * What a platform shares; built by ShareManager from a ShareSelectModel. imgUrl is a web address,
 * imgPath a local file.
 */
public class ShareParams {

    public String title;
    public String text;
    public String web_url;
    public String imgUrl;
    public String imgPath;
    public String shareType;
    public String appname;
    public Bitmap img;
    public int logoResId;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getWeb_url() {
        return web_url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getAppname() {
        return appname;
    }
}
