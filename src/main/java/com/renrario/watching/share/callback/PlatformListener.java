package com.renrario.watching.share.callback;

/**
 * 平台回调, code: 1 authorize, 2 unauthorize, 3 login, 4 logout, 5 share, 6 user info, 7 invite.
 */
public interface PlatformListener {

    void onComplete(SharePlatform platform, int code);

    void onError(SharePlatform platform, int code);

    void onCancel(SharePlatform platform, int code);
}
