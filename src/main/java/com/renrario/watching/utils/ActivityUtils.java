/*
 * Static helpers that keep no state of their own. The device id is stored under the "device_id"
 * key of the application's default shared preferences, keyboard calls go through the
 * InputMethodManager system service, and logging uses one fixed debug tag. prepareToClose reuses
 * hideKeyboard on whichever view has focus.
 */
package com.renrario.watching.utils;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrario.watching.TTYCApplication;

/**
 * Device id storage, keyboard and log helpers.
 */
public final class ActivityUtils {

    private static final String TAG = "watching";

    public static String loadDeviceId() {
        // Gives null until saveDeviceId has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(TTYCApplication.appContext).getString("device_id", null);
    }

    public static void saveDeviceId(String deviceId) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate loadDeviceId already sees the new id.
        PreferenceManager.getDefaultSharedPreferences(TTYCApplication.appContext).edit().putString("device_id", deviceId).apply();
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Hides the keyboard before the activity closes.
     */
    public static void prepareToClose(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideKeyboard(focus);
        }
    }
}
