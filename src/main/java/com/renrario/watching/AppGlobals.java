/*
 * Keeps the application context and a share callback in static fields. The first getInstance call
 * builds the singleton, and its constructor stores the application context that getAppContext
 * returns; that value is null until then.
 */
package com.renrario.watching;

import android.content.Context;

import com.renrario.watching.share.callback.ShareEvent;

public final class AppGlobals {

    private AppGlobals(Context context) {
    	appContext  = context.getApplicationContext();
    }
    
    private static AppGlobals instance = null;
    public synchronized static AppGlobals getInstance(Context context) {
        if (instance == null) {
            instance = new AppGlobals(context);
        }
        return instance;
    }

    private static Context appContext = null;
    public static Context getAppContext() {
        return appContext;
    }

    private static ShareEvent shareCallback = null;
    public static void setShareCallback(ShareEvent callback) {
        shareCallback = callback;
    }
}
