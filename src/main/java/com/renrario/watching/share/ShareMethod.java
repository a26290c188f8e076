package com.renrario.watching.share;

/**
 * Share panel actions. The first five are named like the PlatformType they share to.
 */
public enum ShareMethod {

    SinaWeibo, Wechat, WechatMoment, QQ, QZone, COPY_URL, OPEN_URL, FAVORITE, FONT, ACTIVATE, LAUNCH, DOWNLOAD;
}
