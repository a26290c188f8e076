package com.renrario.watching.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.utils.JsonUtils;

/**
 * Keeps one object per class, as JSON in preferences under the class name.
 */
public final class ConfigCache {

    private static SharedPreferences preferences() {
        return TTYCApplication.appContext.getSharedPreferences("config_cache", Context.MODE_PRIVATE);
    }

    /**
     * The stored object, or a new one when none is stored.
     */
    public static <T> T defaultConfig(Class<T> clazz) {
        return defaultConfig(clazz, true);
    }

    /**
     * The stored object; when none is stored, a new one if createIfAbsent, else null.
     */
    public static <T> T defaultConfig(Class<T> clazz, boolean createIfAbsent) {
        String json = preferences().getString(clazz.getName(), null);
        if (json != null) {
            return JsonUtils.gson.fromJson(json, clazz);
        }
        if (!createIfAbsent) {
            return null;
        }
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void save(Object config) {
        preferences().edit().putString(config.getClass().getName(), JsonUtils.gson.toJson(config)).apply();
    }
}
