/*
 * Makes thumbnails that fit inside a 200 by 200 box while keeping the aspect ratio. It also
 * derives size variants of an image URL by rewriting its last character.
 */
package com.renrario.watching.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

public final class ImageUtils {

    public enum ImageSize {
        SMALL,
        MIDDLE,
        ORIGIN,
        RESIZE
    }

    public static Bitmap createThumbnail(Bitmap bitmap) {
        // A null or recycled bitmap gives null.
        if (bitmap != null && !bitmap.isRecycled()) {
            return scaleBitmap(bitmap);
        } else {
            return null;
        }
    }

    private static Bitmap scaleBitmap(Bitmap realPhoto) {
        Bitmap smallBitmap = null;
        try {
            final int WIDTH = 200;
            final int HEIGHT = 200;
            int realHeight = realPhoto.getHeight();
            int realWidth = realPhoto.getWidth();
            int toHeight = 0;
            int toWidth = 0;
            // Compares the two scale factors and fixes the side that needs the larger one; for a
            // 800 wide by 400 high bitmap, 400/200=2 is less than 800/200=4, so the result is 200
            // by 100. Smaller images are scaled up the same way, so 100 by 50 becomes 200 by 100.
            if ((realHeight * 1.0) / HEIGHT < (realWidth * 1.0) / WIDTH) {
                toWidth = WIDTH;
                toHeight = (int) (realHeight * (double) WIDTH / realWidth);
            } else {
                toHeight = HEIGHT;
                toWidth = (int) (realWidth * (double) HEIGHT / realHeight);
            }
            smallBitmap = Bitmap.createScaledBitmap(realPhoto, toWidth, toHeight,
                    true);
        } catch (OutOfMemoryError err) {
            // out of memory: no thumbnail
        }
        // null when scaling ran out of memory.
        return smallBitmap;
    }

    public static String getSizedUrl(ImageSize size, String url) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            if (ImageSize.SMALL == size) {
                // The last character is swapped for the size digit: "abc0" becomes "abc1" for
                // SMALL, "abc2" for MIDDLE, "abc3" for RESIZE and "abc" for ORIGIN; a null size
                // takes the ORIGIN branch.
                result = url.substring(0, url.length() - 1) + "1";
            } else if (ImageSize.MIDDLE == size) {
                result = url.substring(0, url.length() - 1) + "2";
            } else if (ImageSize.RESIZE == size) {
                result = url.substring(0, url.length() - 1) + "3";
            } else {
                result = url.substring(0, url.length() - 1);
            }
        }
        return result;
    }

    public static String getSizedUrlByWidth(String url, int width) {
        ImageSize size;
        // Only widths above 640 take the "3" variant; 640 itself gives ORIGIN.
        if (width > 640) {
            size = ImageSize.RESIZE;
        } else {
            size = ImageSize.ORIGIN;
        }
        return getSizedUrl(size, url);
    }

}
