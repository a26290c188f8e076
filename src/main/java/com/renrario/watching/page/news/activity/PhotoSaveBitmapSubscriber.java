package com.renrario.watching.page.news.activity;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Takes the fetched bitmap for the save button. The gallery insert runs on a new thread with a
 * copy of the bitmap, as the pipeline releases its own once the callback returns, and the result
 * actions run on the main thread.
 */
final class PhotoSaveBitmapSubscriber extends BaseBitmapDataSubscriber {
    final PhotoBrowserActivity activity;

    PhotoSaveBitmapSubscriber(PhotoBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNewResultImpl(@Nullable final Bitmap bitmap) {
        Observable.create(BitmapSaveOnSubscribe.create(activity, bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveSuccessAction.create(this), SaveFailureAction.create(this));
    }

    /**
     * A failed fetch is logged under TAG, and SaveFailureAction clears the loading mask and shows
     * the failure toast on the main thread.
     */
    @Override
    public final void onFailureImpl(DataSource<CloseableReference<CloseableImage>> closeableReferenceDataSource) {
        Log.d(PhotoBrowserActivity.TAG, closeableReferenceDataSource.getFailureCause().toString());
        Observable.just(closeableReferenceDataSource.getFailureCause())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveFailureAction.create(this));
    }
}
