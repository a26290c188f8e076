/*
 * Error callback for comment loading: the activity is fixed at creation, and each emitted item is
 * cast to Throwable and handed to onCommentsLoadFailed.
 */
package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

final class LoadErrorAction implements Action1 {
    private final NewsDetailActivity activity;

    private LoadErrorAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new LoadErrorAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        // A non-Throwable item throws ClassCastException here.
        this.activity.onCommentsLoadFailed((Throwable) obj);
    }
}
