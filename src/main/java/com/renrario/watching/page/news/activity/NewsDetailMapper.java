package com.renrario.watching.page.news.activity;

import com.renrario.watching.model.NewsDetail;

import rx.functions.Func1;

/**
 * Rx mapping function whose result is whatever buildNewsHtml returns; items that are not NewsDetail fail
 * the cast.
 */
final class NewsDetailMapper implements Func1 {
    private final NewsDetailActivity activity;

    private NewsDetailMapper(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Func1 create(NewsDetailActivity newsDetailActivity) {
        return new NewsDetailMapper(newsDetailActivity);
    }

    @Override
    public final Object call(Object obj) {
        return this.activity.buildNewsHtml((NewsDetail) obj);
    }
}
