package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Error callback for adding a favorite; passes the Throwable to onFavoriteAddFailed, and a non-Throwable item
 * fails the cast.
 */
final class ReplyErrorAction implements Action1 {
    private final NewsDetailActivity activity;

    private ReplyErrorAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new ReplyErrorAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onFavoriteAddFailed((Throwable) obj);
    }
}
