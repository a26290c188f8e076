package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Shared stateless error callback that needs no activity, since it only reads the Throwable's
 * message.
 */
final class SingletonErrorAction implements Action1 {
    private static final SingletonErrorAction INSTANCE = new SingletonErrorAction();

    private SingletonErrorAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public final void call(Object obj) {
        ((Throwable) obj).getMessage();
    }
}
