package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * The old favorite state is fixed at creation and passed to onFavoriteToggleFailed, so each
 * state needs its own instance; emitted items are ignored.
 */
final class LoadingAction implements Action1 {
    private final NewsDetailActivity activity;
    private final boolean loading;

    private LoadingAction(NewsDetailActivity newsDetailActivity, boolean loading) {
        this.activity = newsDetailActivity;
        this.loading = loading;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity, boolean loading) {
        return new LoadingAction(newsDetailActivity, loading);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onFavoriteToggleFailed(this.loading);
    }
}
