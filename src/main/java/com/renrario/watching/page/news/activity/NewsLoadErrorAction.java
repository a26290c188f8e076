/*
 * Error callback for loading the news itself: the activity is fixed at creation, and each emitted
 * Throwable goes to onNewsLoadFailed.
 */
package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

final class NewsLoadErrorAction implements Action1 {
    private final NewsDetailActivity activity;

    private NewsLoadErrorAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new NewsLoadErrorAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        // An item that is not a Throwable fails this cast with ClassCastException.
        this.activity.onNewsLoadFailed((Throwable) obj);
    }
}
