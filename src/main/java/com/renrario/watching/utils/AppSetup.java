package com.renrario.watching.utils;

import android.content.Context;

/**
 * Start-up hook called first by TTYCApplication; nothing needs setting up before the image
 * loaders.
 */
public final class AppSetup {

    public static void init(Context context) {
    }
}
