/*
 * Error callback for the related-news request that only prints the Throwable's stack trace and
 * leaves the screen unchanged.
 */
package com.renrario.watching.page.pic.activity;

import rx.functions.Action1;

final class NewsListErrorAction implements Action1 {
  final PicDetailActivity activity;

  NewsListErrorAction(PicDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void call(Object o) {
    ((Throwable) o).printStackTrace();
  }
}
