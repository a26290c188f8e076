package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Each emission passes the old favorite state chosen at creation to onFavoriteCanceled; the item
 * is ignored, so any stream type fits.
 */
final class FavoriteCanceledAction implements Action1 {
    private final NewsDetailActivity activity;
    private final boolean enabled;

    private FavoriteCanceledAction(NewsDetailActivity newsDetailActivity, boolean enabled) {
        this.activity = newsDetailActivity;
        this.enabled = enabled;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity, boolean enabled) {
        return new FavoriteCanceledAction(newsDetailActivity, enabled);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onFavoriteCanceled(this.enabled);
    }
}
