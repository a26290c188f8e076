package com.renrario.watching.page.news.activity;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import rx.Observable;
import rx.Subscriber;

/**
 * Runs on the new thread chosen in PhotoSaveBitmapSubscriber, once per subscription.
 */
final class BitmapSaveOnSubscribe implements Observable.OnSubscribe {
  private final PhotoBrowserActivity activity;
  private final Bitmap bitmap;

  private BitmapSaveOnSubscribe(final PhotoBrowserActivity activity,
      final Bitmap bitmap) {
    this.activity = activity;
    this.bitmap = bitmap;
  }

  public static Observable.OnSubscribe create(final PhotoBrowserActivity activity,
      final Bitmap bitmap) {
    return new BitmapSaveOnSubscribe(activity, bitmap);
  }

  @Override
  public final void call(final Object object) {
    Subscriber subscriber = (Subscriber) object;
    // Stores the bitmap in the system gallery, titled with the current time
    String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), "");
    // Emits the new image's content URL and then completes. If insertImage throws, or returns null
    // as it does when the image could not be stored, the subscriber's error action,
    // SaveFailureAction, runs instead.
    if (url == null) {
      subscriber.onError(new IllegalStateException("insertImage returned null"));
      return;
    }
    subscriber.onNext(url);
    subscriber.onCompleted();
  }
}
