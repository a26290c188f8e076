package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Takes the error as its item and passes it to onCommentDeleteFailed, so it belongs in an error callback.
 */
final class DismissErrorAction implements Action1 {
    private final NewsDetailActivity activity;

    private DismissErrorAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new DismissErrorAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onCommentDeleteFailed((Throwable) obj);
    }
}
