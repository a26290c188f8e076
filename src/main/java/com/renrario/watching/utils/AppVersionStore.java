package com.renrario.watching.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Ids and versions kept in the default preferences.
 */
public final class AppVersionStore {

    /**
     * The id that /user/activate gave; ApiOkClient writes it.
     */
    public static String getAutoLoginUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("auto_login_user_id", null);
    }

    /**
     * Version of the unpacked zaiso resources; ConfigSyncService reads it.
     */
    public static void saveZaisoVersion(Context context, String version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("zaiso_resource_version", version).apply();
    }
}
