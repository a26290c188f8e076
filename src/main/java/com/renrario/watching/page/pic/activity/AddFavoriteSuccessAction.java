/*
 * Rx success callback for adding a picture favorite: create fixes the activity, comment bar, flag
 * and share popup, and every emission forwards them to onAddFavoriteSuccess.
 */
package com.renrario.watching.page.pic.activity;

import com.renrario.watching.page.news.view.CommentActionBarView;
import com.renrario.watching.sharesdk.ShareSelectPopup;

import rx.functions.Action1;

final class AddFavoriteSuccessAction implements Action1 {
  private final PicDetailActivity activity;
  private final CommentActionBarView commentBar;
  /**
   * Passed through untouched; this class never reads or flips it, so its meaning lives in
   * onAddFavoriteSuccess.
   */
  private final boolean flag;
  private final ShareSelectPopup shareHelper;

  private AddFavoriteSuccessAction(PicDetailActivity activity, CommentActionBarView commentBar,
      boolean flag, ShareSelectPopup shareHelper) {
    this.activity = activity;
    this.commentBar = commentBar;
    this.flag = flag;
    this.shareHelper = shareHelper;
  }

  /**
   * Ignores the result and forwards the same four captured references each time; a different
   * flag needs a new action.
   */
  @Override public final void call(Object result) {
    activity.onAddFavoriteSuccess(commentBar, flag, shareHelper);
  }

  /**
   * No argument is checked, so a null bar or popup reaches onAddFavoriteSuccess as is.
   */
  public static Action1 create(PicDetailActivity activity, CommentActionBarView commentBar,
      boolean flag, ShareSelectPopup shareHelper) {
    return new AddFavoriteSuccessAction(activity, commentBar, flag, shareHelper);
  }
}
