/*
 * Adapts an RxJava error callback to PicDetailActivity by casting the emitted object to Throwable
 * and passing it to onCancelFavoriteError on the captured activity.
 */
package com.renrario.watching.page.pic.activity;

import rx.functions.Action1;

final class CancelFavoriteErrorAction implements Action1 {
  private final PicDetailActivity activity;

  private CancelFavoriteErrorAction(PicDetailActivity activity) {
    this.activity = activity;
  }

  @Override public final void call(Object throwable) {
    activity.onCancelFavoriteError((Throwable) throwable);
  }

  public static Action1 create(PicDetailActivity activity) {
    return new CancelFavoriteErrorAction(activity);
  }
}
