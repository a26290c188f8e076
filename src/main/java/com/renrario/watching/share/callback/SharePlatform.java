/*
 * Contract for one social platform. ShareManager obtains an implementation for a PlatformType,
 * calls share with the ShareParams it built, and routes activity results to the platform that
 * shared last through onActivityResult.
 */
package com.renrario.watching.share.callback;

import android.content.Intent;

import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.share.platforms.PlatformInfo;
import com.renrario.watching.share.platforms.PlatformType;

/**
 * 分享平台
 */
public interface SharePlatform {

    PlatformInfo getPlatformInfo();

    PlatformType getPlatformType();

    boolean isAuthorized();

    void authorize();

    void unauthorize();

    boolean isClientValid();

    void login();

    void invite(ShareParams params);

    void share(ShareParams params);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
