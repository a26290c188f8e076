package com.renrario.watching.page.news.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.renrario.watching.R;

import rx.functions.Action1;

/**
 * Success path of a photo save: clears the loading mask, then reports success.
 */
final class SaveSuccessAction implements Action1 {
  private final PhotoBrowserActivity$1 owner;

  @Override
  public final void call(final Object object) {
    owner.activity.hideLoading();
    // Asks the media scanner to rescan the external storage root, so gallery apps list the new
    // image.
    owner.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    owner.activity.showToast(R.string.save_success);
  }

  private SaveSuccessAction(final PhotoBrowserActivity$1 owner) {
    this.owner = owner;
  }

  public static Action1 create(final PhotoBrowserActivity$1 owner) {
    return new SaveSuccessAction(owner);
  }
}
