package com.renrario.watching.page.news.activity;

import android.app.AlertDialog;

import com.renrario.watching.model.Comment;
import com.renrario.watching.view.dialog.OnDialogActionListener;

/**
 * Dialog listener bound to one comment at creation. onAction ignores the dialog it receives and
 * passes only that comment to deleteComment.
 */
final class CommentDialogListener implements OnDialogActionListener {
    private final NewsDetailActivity activity;
    private final Comment comment;

    private CommentDialogListener(NewsDetailActivity newsDetailActivity, Comment comment) {
        this.activity = newsDetailActivity;
        this.comment = comment;
    }

    public static OnDialogActionListener create(NewsDetailActivity newsDetailActivity, Comment comment) {
        return new CommentDialogListener(newsDetailActivity, comment);
    }

    @Override
    public final void onAction(AlertDialog alertDialog) {
        this.activity.deleteComment(this.comment);
    }
}
