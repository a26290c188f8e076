/*
 * Rx success callback for removing a picture favorite, built like the add-favorite one: the
 * private constructor stores four references and call forwards them to onCancelFavoriteSuccess.
 */
package com.renrario.watching.page.pic.activity;

import com.renrario.watching.page.news.view.CommentActionBarView;
import com.renrario.watching.sharesdk.ShareSelectPopup;

import rx.functions.Action1;

final class CancelFavoriteSuccessAction implements Action1 {
  private final PicDetailActivity activity;
  private final CommentActionBarView commentBar;
  /**
   * Fixed per instance, so every emission sends the same value; a changed state needs a new action
   * from create.
   */
  private final boolean flag;
  private final ShareSelectPopup shareHelper;

  private CancelFavoriteSuccessAction(PicDetailActivity activity, CommentActionBarView commentBar,
      boolean flag, ShareSelectPopup shareHelper) {
    this.activity = activity;
    this.commentBar = commentBar;
    this.flag = flag;
    this.shareHelper = shareHelper;
  }

  /**
   * The result is never read; only the references captured at creation reach
   * onCancelFavoriteSuccess, so the emission matters only as a trigger.
   */
  @Override public final void call(Object result) {
    activity.onCancelFavoriteSuccess(commentBar, flag, shareHelper);
  }

  /**
   * Arguments are stored without checks.
   */
  public static Action1 create(PicDetailActivity activity, CommentActionBarView commentBar,
      boolean flag, ShareSelectPopup shareHelper) {
    return new CancelFavoriteSuccessAction(activity, commentBar, flag, shareHelper);
  }
}
