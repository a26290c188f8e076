/*
 * RxJava callback that ignores its argument and calls loadDetail on the captured activity, so
 * every emission triggers a reload.
 */
package com.renrario.watching.page.pic.activity;

import rx.functions.Action1;

final class ReloadAction implements Action1 {
  private final PicDetailActivity activity;

  private ReloadAction(PicDetailActivity activity) {
    this.activity = activity;
  }

  @Override public final void call(Object click) {
    activity.loadDetail();
  }

  public static Action1 create(PicDetailActivity activity) {
    return new ReloadAction(activity);
  }
}
