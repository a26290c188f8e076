/*
 * Shared stateless error callback that prints each Throwable's stack trace and touches no
 * activity; non-Throwable items fail the cast.
 */
package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

final class SilentErrorAction implements Action1 {
    private static final SilentErrorAction INSTANCE = new SilentErrorAction();

    private SilentErrorAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public final void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
