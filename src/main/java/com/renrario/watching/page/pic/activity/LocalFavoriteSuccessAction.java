/*
 * RxJava success callback that captures a PicDetailActivity, its comment action bar, a boolean and
 * a share popup at creation, then hands the bar, flag and popup to onLocalFavoriteSuccess on that
 * activity.
 */
package com.renrario.watching.page.pic.activity;

import com.renrario.watching.page.news.view.CommentActionBarView;
import com.renrario.watching.sharesdk.ShareSelectPopup;

import rx.functions.Action1;

final class LocalFavoriteSuccessAction implements Action1 {
  private final PicDetailActivity activity;
  private final CommentActionBarView commentBar;
  /**
   * Fixed for the life of the instance and passed through unchanged; onLocalFavoriteSuccess
   * decides what it means.
   */
  private final boolean flag;
  private final ShareSelectPopup shareHelper;

  private LocalFavoriteSuccessAction(PicDetailActivity activity, CommentActionBarView commentBar,
      boolean flag, ShareSelectPopup shareHelper) {
    this.activity = activity;
    this.commentBar = commentBar;
    this.flag = flag;
    this.shareHelper = shareHelper;
  }

  /**
   * The result is ignored; the same four captured values are forwarded on every emission.
   */
  @Override public final void call(Object result) {
    activity.onLocalFavoriteSuccess(commentBar, flag, shareHelper);
  }

  /**
   * Callers build a new instance for each subscription so the values of that call stay bound to
   * it.
   */
  public static Action1 create(PicDetailActivity activity, CommentActionBarView commentBar,
      boolean flag, ShareSelectPopup shareHelper) {
    return new LocalFavoriteSuccessAction(activity, commentBar, flag, shareHelper);
  }
}
