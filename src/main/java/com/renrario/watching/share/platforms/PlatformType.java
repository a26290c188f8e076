/*
 * Names the platforms; a configuration entry's first item must match one, ignoring case.
 */
package com.renrario.watching.share.platforms;

public enum PlatformType {

    SinaWeibo, Wechat, WechatMoment, QQ, QZone, MobileCom, MI;
}
