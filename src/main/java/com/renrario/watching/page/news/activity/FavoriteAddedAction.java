package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Passes the old favorite state fixed at creation to onFavoriteAdded on every emission, ignoring
 * the item, so each state needs its own instance.
 */
final class FavoriteAddedAction implements Action1 {
    private final NewsDetailActivity activity;
    private final boolean refreshing;

    private FavoriteAddedAction(NewsDetailActivity newsDetailActivity, boolean refreshing) {
        this.activity = newsDetailActivity;
        this.refreshing = refreshing;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity, boolean refreshing) {
        return new FavoriteAddedAction(newsDetailActivity, refreshing);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onFavoriteAdded(this.refreshing);
    }
}
