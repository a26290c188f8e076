/*
 * RxJava callback that casts each emitted value to NewsDetail and passes it to onNewsDetailLoaded
 * on the captured activity; a value of any other type throws ClassCastException.
 */
package com.renrario.watching.page.pic.activity;

import com.renrario.watching.model.NewsDetail;

import rx.functions.Action1;

final class NewsDetailAction implements Action1 {
  private final PicDetailActivity activity;

  private NewsDetailAction(PicDetailActivity activity) {
    this.activity = activity;
  }

  @Override public final void call(Object newsDetail) {
    activity.onNewsDetailLoaded((NewsDetail) newsDetail);
  }

  public static Action1 create(PicDetailActivity activity) {
    return new NewsDetailAction(activity);
  }
}
