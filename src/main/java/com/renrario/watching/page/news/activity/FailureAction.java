package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Error callback forwarding the Throwable to onRelatedNewsFailed; non-Throwable items fail the
 * cast.
 */
final class FailureAction implements Action1 {
    private final NewsDetailActivity activity;

    private FailureAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new FailureAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onRelatedNewsFailed((Throwable) obj);
    }
}
