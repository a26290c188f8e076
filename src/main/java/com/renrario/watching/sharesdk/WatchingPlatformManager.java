/*
 * Replaces the shared PlatformManager instance with this subclass. It returns a
 * WatchingWeiboPlatform for SinaWeibo and the parent's platform for every other type.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;

import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.platforms.PlatformManager;
import com.renrario.watching.share.platforms.PlatformType;

public class WatchingPlatformManager extends PlatformManager {
    protected WatchingPlatformManager() {
        super();
        instance = this;
    }

    static {
        instance = new WatchingPlatformManager();
    }

    public static WatchingPlatformManager getInstance() {
        return (WatchingPlatformManager) instance;
    }

    @Override
    public SharePlatform getPlatform(Activity activity, PlatformType type, ShareResultHandler resultHandler) {
        // For SinaWeibo the parent's platform is still built but not returned. A new
        // WatchingWeiboPlatform wrapping the same handler is created on every call.
        SharePlatform platform = super.getPlatform(activity, type, resultHandler);
        if (PlatformType.SinaWeibo == type) {
            return new WatchingWeiboPlatform(activity, resultHandler);
        } else {
            return platform;
        }
    }
}
