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
 * Takes the fetched bitmap for the save button. The gallery insert runs on a new thread, and the
 * result actions run on the main thread.
 */
final class PhotoBrowserActivity$1 extends BaseBitmapDataSubscriber {
    final PhotoBrowserActivity activity;

     PhotoBrowserActivity$1(PhotoBrowserActivity photobrowseractivity) {
        activity = photobrowseractivity;
    }

    @Override
    public final void onNewResultImpl(@Nullable final Bitmap bitmap) {
        Observable.create(BitmapSaveOnSubscribe.create(activity, bitmap))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveSuccessAction.create(this), SaveFailureAction.create(this));
    }

    /**
     * A failed fetch is only logged under TAG.
     */
    @Override
    public final void onFailureImpl(DataSource<CloseableReference<CloseableImage>> closeableReferenceDataSource) {
        Log.d(PhotoBrowserActivity.TAG, closeableReferenceDataSource.getFailureCause().toString());
    }
}
