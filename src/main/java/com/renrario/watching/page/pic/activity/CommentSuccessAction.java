/*
 * RxJava success callback for the comment screen that casts the emitted value to BaseResponse and
 * hands it to the activity. Any other value type throws ClassCastException.
 */
package com.renrario.watching.page.pic.activity;

import com.renrario.watching.api.BaseResponse;

import rx.functions.Action1;

final class CommentSuccessAction implements Action1 {
  private final PicCommentActivity activity;

  private CommentSuccessAction(PicCommentActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(PicCommentActivity activity) {
    return new CommentSuccessAction(activity);
  }

  @Override
  public final void call(Object o) {
    activity.onCommentSent((BaseResponse) o);
  }
}
