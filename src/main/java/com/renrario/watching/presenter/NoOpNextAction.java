/*
 * Ignores every emitted item. Its one shared instance is the onNext handler for background work
 * whose results are unused.
 */
package com.renrario.watching.presenter;

import rx.functions.Action1;

final class NoOpNextAction implements Action1 {

    private static final NoOpNextAction INSTANCE = new NoOpNextAction();

    private NoOpNextAction() {

    }

    @Override
    public void call(Object o) {

    }

    public static Action1 getInstance() {
        return INSTANCE;
    }
}
