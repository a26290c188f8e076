package com.renrario.watching.utils;

import android.util.Patterns;

import java.net.URLDecoder;

public final class NumberUtils {

    /**
     * True for a non-empty string of digits only.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    /**
     * URL-decodes as UTF-8; a string that does not decode is returned as it is.
     */
    public static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    public static boolean isValidUrl(CharSequence url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
