package com.renrario.watching.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Loads local pictures for sharing.
 */
public final class ImageUtils {

    /**
     * Longest side, in pixels, of a decoded picture.
     */
    private static final int MAX_SIDE = 1024;

    private ImageUtils() {
    }

    /**
     * Decodes the file at path, halving its size until the longest side fits MAX_SIDE.
     *
     * @throws IOException when the file is missing or is not a picture
     */
    public static Bitmap decodeSampled(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        return bitmap;
    }
}
