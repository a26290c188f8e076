package com.renrario.watching.page.news.activity;

import com.renrario.watching.page.news.CommentInfo;

import rx.functions.Func1;

/**
 * Rx mapping function turning a CommentInfo into whatever filterNewComments returns; other item types
 * fail the cast.
 */
final class CommentInfoMapper implements Func1 {
    private final NewsDetailActivity activity;

    private CommentInfoMapper(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Func1 create(NewsDetailActivity newsDetailActivity) {
        return new CommentInfoMapper(newsDetailActivity);
    }

    @Override
    public final Object call(Object obj) {
        return this.activity.filterNewComments((CommentInfo) obj);
    }
}
