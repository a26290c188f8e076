package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Error callback passing the Throwable to onFavoriteCancelFailed; non-Throwable items throw
 * ClassCastException at the cast.
 */
final class FavoriteCancelErrorAction implements Action1 {
    private final NewsDetailActivity activity;

    private FavoriteCancelErrorAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new FavoriteCancelErrorAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onFavoriteCancelFailed((Throwable) obj);
    }
}
