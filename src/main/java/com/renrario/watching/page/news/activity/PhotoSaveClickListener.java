/*
 * Saves the photo on the current page when the save button is tapped. It builds the same
 * width-sized URL the pager displays, shows the activity's loading mask and fetches a decoded
 * bitmap through Fresco with the disk cache skipped. PhotoSaveBitmapSubscriber then inserts the
 * bitmap into the gallery, and SaveSuccessAction or SaveFailureAction hides the mask.
 */
package com.renrario.watching.page.news.activity;

import android.net.Uri;
import android.view.View;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.renrario.watching.utils.ImageUtils;

final class PhotoSaveClickListener implements View.OnClickListener {
  private final PhotoBrowserActivity activity;

  private PhotoSaveClickListener(final PhotoBrowserActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(final PhotoBrowserActivity activity) {
    return new PhotoSaveClickListener(activity);
  }

  @Override
  public final void onClick(final View view) {
    int index = activity.viewPager.getCurrentItem();
    String imageUrl = ImageUtils.getSizedUrlByWidth(activity.images.get(index).url, activity.images.get(index).width);
    // The mask goes up before the fetch starts; both the success and the failure actions call
    // hideLoading.
    activity.showLoading("", false);
    ImageRequest request = ImageRequestBuilder
        .newBuilderWithSource(Uri.parse(imageUrl))
        .disableDiskCache().build();
    DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
        .fetchDecodedImage(request, activity.getApplicationContext());

    // The fetched bitmap goes to PhotoSaveBitmapSubscriber, which starts the gallery insert.
    dataSource.subscribe(new PhotoSaveBitmapSubscriber(activity), CallerThreadExecutor.getInstance());
  }
}
