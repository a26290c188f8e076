package com.renrario.watching.page.news.activity;

import com.renrario.watching.api.BaseResponse;

import rx.functions.Action1;

/**
 * Success callback casting each item to BaseResponse for onCommentSent; other item types throw
 * ClassCastException.
 */
final class CommentSentAction implements Action1 {
    private final NewsDetailActivity activity;

    private CommentSentAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new CommentSentAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onCommentSent((BaseResponse) obj);
    }
}
