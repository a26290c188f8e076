/*
 * Converts dp to pixels and reads the screen size from the display metrics.
 */
package com.renrario.watching.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns {width, height} in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
