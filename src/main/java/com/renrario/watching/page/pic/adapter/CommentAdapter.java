/*
 * Binds the picture-comment list: each row is a NewsCommentView that shows one Comment from the
 * inherited mList and receives the shared actionListener. Like and delete requests go through
 * CommentPresenter on the io scheduler. Each request is added to the owning PicCommentActivity's
 * subscriptions, and errors are shown through that activity. After a delete succeeds, a
 * CommentDeleteEvent is posted on the app bus. If the list is then empty and the activity is not
 * finishing, the activity shows its empty view. PicCommentActivity fills and clears the list
 * through getList.
 */
package com.renrario.watching.page.pic.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.renrario.watching.R;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.common.adapter.ArrayListAdapter;
import com.renrario.watching.event.CommentDeleteEvent;
import com.renrario.watching.model.Comment;
import com.renrario.watching.page.pic.activity.PicCommentActivity;
import com.renrario.watching.presenter.CommentPresenter;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.dialog.ConfirmDialog;
import com.renrario.watching.view.dialog.OnDialogActionListener;
import com.renrario.watching.view.widget.NewsCommentView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 评论列表Adapter
 */
public final class CommentAdapter extends ArrayListAdapter<Comment> {
    /**
     * One listener is shared by every row. Like and delete change the local list and redraw first,
     * so the row updates before the server answers. The error callbacks undo that local change.
     */
    private NewsCommentView.OnCommentActionListener actionListener = new NewsCommentView.OnCommentActionListener() {
        @Override
        public final void onLiked(final Comment comment) {
            comment.setLiked(true);
            // vote is read after setLiked(true) has been called. The error handler puts back
            // liked=false and writes this saved vote value back to the comment.
            final int vote = comment.vote;
            CommentAdapter.this.notifyDataSetChanged();
            // The like action is logged with the comment author's user_id before the request is
            // sent, so it is recorded whether or not the like succeeds.
            UserActionManager.getInstance(CommentAdapter.this.mContext).getApi().onCommentLike(CommentAdapter.this.mContext, comment.user_id);
            new CommentPresenter();
            // The request runs on the io scheduler and delivers on the main thread. It is added to
            // the hosting activity's subscriptions. The result is ignored; a failure takes the like
            // back and shows the error.
            CommentAdapter.this.activity.addSubscription(CommentPresenter.likeComment(comment.comment_id).observeOn(AndroidSchedulers.mainThread())
                                                                                                      .subscribeOn(Schedulers.io())
                                                                                                      .subscribe(new Action1<Object>() {
                                                                                                          @Override
                                                                                                          public final void call(Object result) {
                                                                                                          }
                                                                                                      }, 
                                                                                                          new Action1<Throwable>() {
                                                                                                              @Override
                                                                                                              public final void call(Throwable throwable) {
                                                                                                                  comment.setLiked(false);
                                                                                                                  comment.vote = vote;
                                                                                                                  CommentAdapter.this.notifyDataSetChanged();
                                                                                                                  CommentAdapter.this.activity.showError(throwable);
                                                                                                              }
                                                                                                          }));
        }

        @Override
        public final void onDeleted(final Comment comment) {
            // Deleting waits for the user to confirm in a dialog. Only the dialog's action
            // callback removes the row and sends the request; cancelling changes nothing.
            ConfirmDialog.show(
                CommentAdapter.this.mContext, null, CommentAdapter.this.mContext.getString(R.string.delete_comfirm),
                    CommentAdapter.this.mContext.getString(R.string.ok),
                    CommentAdapter.this.mContext.getString(R.string.cancle), 
                    new OnDialogActionListener() {
                       @Override
                       public final void onAction(AlertDialog alertDialog) {
                           // The row is removed locally before the server call. remove(Object)
                           // drops the first element equal to this comment; a failed delete puts
                           // it back at its place and shows the error.
                           final int position = CommentAdapter.this.mList.indexOf(comment);
                           CommentAdapter.this.mList.remove(comment);
                           CommentAdapter.this.notifyDataSetChanged();
                           new CommentPresenter();
                           CommentAdapter.this.activity.addSubscription(CommentPresenter.deleteComment(comment.comment_id).observeOn(AndroidSchedulers.mainThread())
                                                                                                                     .subscribeOn(Schedulers.io())
                                                                                                                     .subscribe(new Action1<Object>() {
                                                                                                                         @Override
                                                                                                                         public final void call(Object result) {
                                                                                                                             // The event carries the comment's item_id as newsId.
                                                                                                                             // The empty-view check skips a finishing activity
                                                                                                                             // and fires only when no rows remain.
                                                                                                                             CommentDeleteEvent commentDeleteEvent = new CommentDeleteEvent();
                                                                                                                             commentDeleteEvent.newsId = comment.item_id;
                                                                                                                             AppComponents.getInstance().getBus().post(commentDeleteEvent);
                                                                                                                             if (CommentAdapter.this.activity != null && !CommentAdapter.this.activity.isFinishing() && CommentAdapter.this.mList.size() == 0) {
                                                                                                                                 CommentAdapter.this.activity.showEmptyView();
                                                                                                                             }
                                                                                                                         }
                                                                                                                     },
                                                                                                                         new Action1<Throwable>() {
                                                                                                                             @Override
                                                                                                                             public final void call(Throwable throwable) {
                                                                                                                                 // position is -1 if the comment was not in the list
                                                                                                                                 // at confirm time, and then nothing is re-added.
                                                                                                                                 // Math.min keeps the index in range if rows were
                                                                                                                                 // removed meanwhile. Example: with position 4 and 3
                                                                                                                                 // rows left, the comment goes back at index 3, the
                                                                                                                                 // end.
                                                                                                                                 if (position >= 0) {
                                                                                                                                     CommentAdapter.this.mList.add(Math.min(position, CommentAdapter.this.mList.size()), comment);
                                                                                                                                     CommentAdapter.this.notifyDataSetChanged();
                                                                                                                                 }
                                                                                                                                 CommentAdapter.this.activity.showError(throwable);
                                                                                                                             }
                                                                                                                         }));
                       }
                   });
        }
    };
    /**
     * Owning screen. It supplies the context to the base class, holds the like and delete
     * subscriptions, and shows errors and the empty view.
     */
    PicCommentActivity activity;

    public CommentAdapter(PicCommentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        NewsCommentView commentView;
        // A given convertView is cast to NewsCommentView, the only row type this adapter creates.
        // Data and listener are set on every call, so a recycled row shows the comment at its new
        // position.
        if (convertView == null) {
            convertView = new NewsCommentView(this.mContext);
            commentView = (NewsCommentView) convertView;
        } else {
            commentView = (NewsCommentView) convertView;
        }

        commentView.setData(this.mList.get(position));
        commentView.setOnCommentActionListener(this.actionListener);
        return convertView;
    }
}
