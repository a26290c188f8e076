package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Ignores the emitted item; each emission scrolls the captured activity to its comments.
 */
final class RefreshAction implements Action1 {
    private final NewsDetailActivity activity;

    private RefreshAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new RefreshAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.scrollToComments();
    }
}
