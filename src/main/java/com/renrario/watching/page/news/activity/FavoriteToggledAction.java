package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Rx callback that ignores the emitted item and passes the favorite flag fixed at creation to
 * onFavoriteToggled.
 */
final class FavoriteToggledAction implements Action1 {
    private final NewsDetailActivity activity;
    private final boolean favorite;

    private FavoriteToggledAction(NewsDetailActivity newsDetailActivity, boolean favorite) {
        this.activity = newsDetailActivity;
        this.favorite = favorite;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity, boolean favorite) {
        return new FavoriteToggledAction(newsDetailActivity, favorite);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onFavoriteToggled(this.favorite);
    }
}
