/*
 * Adapts an RxJava error callback for the comment screen. It ignores the delivered value and calls
 * the activity's send-error handler.
 */
package com.renrario.watching.page.pic.activity;

import rx.functions.Action1;

final class CommentErrorAction implements Action1 {
  private final PicCommentActivity activity;

  private CommentErrorAction(PicCommentActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(PicCommentActivity activity) {
    return new CommentErrorAction(activity);
  }

  @Override
  public final void call(Object o) {
    activity.onCommentSendError();
  }
}
