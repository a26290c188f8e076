package com.renrario.watching.utils;

import android.content.Context;
import android.content.res.TypedArray;

public final class ResourceUtils {

    /**
     * The resource ids held by an array resource, in order; an item that is no resource gives 0.
     */
    public static int[] getResourceIds(Context context, int arrayRes) {
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }
}
