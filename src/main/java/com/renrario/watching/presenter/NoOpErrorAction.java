/*
 * Ignores any error passed to it. Its one shared instance is the error handler for background
 * cache writes whose results are unused.
 */
package com.renrario.watching.presenter;

import rx.functions.Action1;

final class NoOpErrorAction implements Action1 {

    private static final NoOpErrorAction INSTANCE = new NoOpErrorAction();

    private NoOpErrorAction() {

    }

    @Override
    public void call(Object o) {

    }

    public static Action1 getInstance() {
        return INSTANCE;
    }
}
