/*
 * Error action for the photo save chain: on the main thread, through its
 * PhotoSaveBitmapSubscriber's activity, it clears the loading mask and shows the save-failed
 * toast, whatever error object it receives.
 */
package com.renrario.watching.page.news.activity;

import com.renrario.watching.R;

import rx.functions.Action1;

final class SaveFailureAction implements Action1 {
  private final PhotoSaveBitmapSubscriber owner;

  @Override
  public final void call(final Object object) {
    owner.activity.hideLoading();
    owner.activity.showErrorToast(R.string.save_fail);
  }

  private SaveFailureAction(final PhotoSaveBitmapSubscriber owner) {
    this.owner = owner;
  }

  public static Action1 create(final PhotoSaveBitmapSubscriber owner) {
    return new SaveFailureAction(owner);
  }
}
