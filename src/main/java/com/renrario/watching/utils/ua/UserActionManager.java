/*
 * Lazily builds one process-wide analytics entry point: a UserActionTracker wrapped in a dynamic
 * proxy whose handler filters calls by annotation. Callers fetch the singleton with getInstance
 * and send every event through getApi.
 */
package com.renrario.watching.utils.ua;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class UserActionManager {
    private static final Object LOCK = new Object();
    /**
     * Volatile so that the double-checked read outside the lock sees a fully built instance.
     */
    private static volatile UserActionManager instance = null;

    private UserActionApi proxy = null;

    private UserActionManager() {
        UserActionProxyFactory factory = new UserActionProxyFactory();
        UserActionApi userActionTracker = new UserActionTracker();
        // UploadHandler is an inner class, so it needs this factory instance and reads the
        // factory's upload switch.
        InvocationHandler invocationHandler = factory.new UploadHandler(userActionTracker);
        // The tracker's only directly declared interface is UserActionApi, so the proxy implements
        // exactly that contract.
        proxy = (UserActionApi) Proxy.newProxyInstance(userActionTracker.getClass().getClassLoader()
                , userActionTracker.getClass().getInterfaces(), invocationHandler);
    }

    public static UserActionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    context.getApplicationContext();
                    instance = new UserActionManager();
                }
            }
        }
        return instance;
    }

    public final UserActionApi getApi() {
        return proxy;
    }
}
