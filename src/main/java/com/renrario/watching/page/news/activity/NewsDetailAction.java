package com.renrario.watching.page.news.activity;

import com.renrario.watching.model.NewsDetail;

import rx.functions.Action1;

/**
 * Rx callback forwarding each emitted NewsDetail to onNewsLoaded; any other item type fails the cast
 * with ClassCastException.
 */
final class NewsDetailAction implements Action1 {
    private final NewsDetailActivity activity;

    private NewsDetailAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new NewsDetailAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onNewsLoaded((NewsDetail) obj);
    }
}
