/*
 * Singleton error callback that ignores every Throwable, used so that a subscription never fails
 * for lack of an error handler.
 */
package com.renrario.watching.http;

import rx.functions.Action1;

final class NoopAction implements Action1<Throwable> {
    private static final NoopAction instance = new NoopAction();

    public static Action1<Throwable> getInstance() {
        return instance;
    }

    private NoopAction() {
    }

    @Override
    public void call(Throwable throwable) {
    }
}
