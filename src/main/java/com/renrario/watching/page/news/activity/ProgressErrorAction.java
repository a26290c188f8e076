package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

/**
 * Holds no state, so one shared instance serves every subscription.
 */
final class ProgressErrorAction implements Action1 {
  private static final ProgressErrorAction INSTANCE = new ProgressErrorAction();

  private ProgressErrorAction() {

  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public final void call(final Object object) {
    // Errors from the related-news delay are ignored, as in MyWebChromeClient.ignoreProgressError.
  }
}
