package com.renrario.watching.page.pic.activity;

import rx.functions.Action1;

final class ErrorAction implements Action1 {
  private final PicDetailActivity activity;

  private ErrorAction(PicDetailActivity activity) {
    this.activity = activity;
  }

  /**
   * Casts to Throwable, so emitting a non-Throwable would throw ClassCastException here.
   */
  @Override public final void call(Object throwable) {
    activity.onAddFavoriteError((Throwable) throwable);
  }

  public static Action1 create(PicDetailActivity activity) {
    return new ErrorAction(activity);
  }
}
