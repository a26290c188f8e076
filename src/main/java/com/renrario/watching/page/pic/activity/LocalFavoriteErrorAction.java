/*
 * RxJava error callback that ignores the emitted error and calls onLocalFavoriteError on the
 * captured activity with the boolean fixed at creation, so each subscription carries its own flag.
 */
package com.renrario.watching.page.pic.activity;

import rx.functions.Action1;

final class LocalFavoriteErrorAction implements Action1 {
  private final PicDetailActivity activity;
  private final boolean flag;

  private LocalFavoriteErrorAction(PicDetailActivity activity, boolean flag) {
    this.activity = activity;
    this.flag = flag;
  }

  @Override public final void call(Object error) {
    activity.onLocalFavoriteError(flag);
  }

  public static Action1 create(PicDetailActivity activity, boolean flag) {
    return new LocalFavoriteErrorAction(activity, flag);
  }
}
