/*
 * Variant of the WeChat platform that posts to the moments timeline: it sets its own platform type
 * and scene 1, which every share request it sends then carries, and it turns invitations into a
 * no-op.
 */
package com.renrario.watching.share.platforms;

import android.app.Activity;

import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.sharesdk.ShareResultHandler;

public final class WechatMomentPlatform extends WechatDefaultPlatform {

    public WechatMomentPlatform(Activity activity, ShareResultHandler listener) {
        super(activity, listener);
        setPlatformType(PlatformType.WechatMoment);
        scene = 1;
    }

    @Override
    public final void invite(ShareParams params) {
        // 朋友圈不发送邀请
    }
}
