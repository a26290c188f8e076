package com.renrario.watching.share.callback;

import android.content.Intent;

import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.share.platforms.PlatformInfo;
import com.renrario.watching.share.platforms.PlatformType;

/**
 * 分享平台
 */
public interface SharePlatform {

    PlatformInfo getPlatformInfo2();

    PlatformType getPlatformType();

    boolean isAuthorized();

    void authorize2();

    void unauthorize();

    boolean isClientValid();

    void logout2();

    void invite2(ShareParams params);

    void share2(ShareParams params);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
