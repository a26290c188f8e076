/*
 * Rx error callback for adding a picture favorite: each instance is bound to one PicDetailActivity
 * and hands every emitted error to that activity's onAddFavoriteError.
 */
package com.renrario.watching.page.pic.activity;

import rx.functions.Action1;

final class AddFavoriteErrorAction implements Action1 {
  /**
   * Never checked for null, so a null activity fails at the first emission.
   */
  private final PicDetailActivity activity;

  private AddFavoriteErrorAction(PicDetailActivity activity) {
    this.activity = activity;
  }

  /**
   * Casts to Throwable, so emitting a non-Throwable would throw ClassCastException here.
   */
  @Override public final void call(Object throwable) {
    activity.onAddFavoriteError((Throwable) throwable);
  }

  public static Action1 create(PicDetailActivity activity) {
    return new AddFavoriteErrorAction(activity);
  }
}
