package com.renrario.watching.page.pic.activity;

import rx.functions.Action1;

final class ToggleAction implements Action1 {
  private final PicDetailActivity activity;
  private final boolean flag;

  private ToggleAction(PicDetailActivity activity, boolean flag) {
    this.activity = activity;
    this.flag = flag;
  }

  /**
   * Passes the flag fixed at creation, so each emission sends the same value rather than a flipped
   * one.
   */
  @Override public final void call(Object click) {
    activity.onLocalFavoriteError(flag);
  }

  public static Action1 create(PicDetailActivity activity, boolean flag) {
    return new ToggleAction(activity, flag);
  }
}
