package com.renrario.watching.page.news.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrario.watching.R;

import java.io.File;

import rx.functions.Action1;

/**
 * Success path of a photo save: clears the loading mask, then reports success.
 */
final class SaveSuccessAction implements Action1 {
  private final PhotoSaveBitmapSubscriber owner;

  @Override
  public final void call(final Object object) {
    owner.activity.hideLoading();
    // Asks the media scanner to scan the new image's file, found from the content URL that
    // BitmapSaveOnSubscribe emits, so gallery apps list the new image.
    Cursor cursor = owner.activity.getContentResolver().query(Uri.parse((String) object), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        owner.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cursor.getString(0)))));
      }
      cursor.close();
    }
    owner.activity.showToast(R.string.save_success);
  }

  private SaveSuccessAction(final PhotoSaveBitmapSubscriber owner) {
    this.owner = owner;
  }

  public static Action1 create(final PhotoSaveBitmapSubscriber owner) {
    return new SaveSuccessAction(owner);
  }
}
