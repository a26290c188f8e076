package com.renrario.watching.page.news.activity;

import com.renrario.watching.api.BaseResponse;

import rx.functions.Action1;

/**
 * Success callback casting each item to BaseResponse for onCommentSent; other item types throw
 * ClassCastException.
 */
final class ResponseAction implements Action1 {
    private final NewsDetailActivity activity;

    private ResponseAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new ResponseAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onCommentSent((BaseResponse) obj);
    }
}
