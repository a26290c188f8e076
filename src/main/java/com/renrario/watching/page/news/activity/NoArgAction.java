package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Shared instance with no state; every emission is ignored.
 */
final class NoArgAction implements Action1 {
    private static final NoArgAction INSTANCE = new NoArgAction();

    private NoArgAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public final void call(Object obj) {
        // The like request's result is ignored.
    }
}
