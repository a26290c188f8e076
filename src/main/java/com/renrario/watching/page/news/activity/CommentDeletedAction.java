package com.renrario.watching.page.news.activity;

import com.renrario.watching.model.Comment;

import rx.functions.Action1;

/**
 * Rx callback tied to the comment given at creation; the emitted item is ignored and that comment
 * goes to onCommentDeleted.
 */
final class CommentDeletedAction implements Action1 {
    private final NewsDetailActivity activity;
    private final Comment comment;

    private CommentDeletedAction(NewsDetailActivity newsDetailActivity, Comment comment) {
        this.activity = newsDetailActivity;
        this.comment = comment;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity, Comment comment) {
        return new CommentDeletedAction(newsDetailActivity, comment);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onCommentDeleted(this.comment);
    }
}
