package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Ignores the emitted item; every emission, of any type, triggers onCommentSendFailed on the captured activity.
 */
final class CommentSendErrorAction implements Action1 {
    private final NewsDetailActivity activity;

    private CommentSendErrorAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new CommentSendErrorAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onCommentSendFailed();
    }
}
