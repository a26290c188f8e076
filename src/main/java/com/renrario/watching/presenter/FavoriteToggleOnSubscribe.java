/*
 * Performs the local half of a favorite toggle when subscribed. Adding builds a Favorite from the
 * news detail and saves it through FavoriteDao; removing deletes the row by news id. The instance
 * keeps its three arguments, so every subscription repeats the same store action.
 * FavoritePresenter.toggleFavorite is the entry point and moves this work onto a new thread.
 */
package com.renrario.watching.presenter;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.model.Favorite;
import com.renrario.watching.model.NewsDetail;
import com.renrario.watching.page.news.NewsType;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

final class FavoriteToggleOnSubscribe implements Observable.OnSubscribe<Boolean> {

    /**
     * True removes the favorite; false adds it.
     */
    private final boolean cancel;
    private final NewsDetail newsDetail;
    private final NewsType newsType;

    /**
     * Private, so instances come only from create, which returns them typed as the OnSubscribe
     * interface.
     */
    private FavoriteToggleOnSubscribe(boolean cancel, NewsDetail newsDetail, NewsType newsType) {
        this.cancel = cancel;
        this.newsDetail = newsDetail;
        this.newsType = newsType;
    }

    public static Observable.OnSubscribe<Boolean> create(boolean cancel,
                                                         NewsDetail newsDetail,
                                                         NewsType newsType) {
        return new FavoriteToggleOnSubscribe(cancel, newsDetail, newsType);
    }

    @Override
    public void call(Subscriber<? super Boolean> subscriber) {
        // A new DAO is made for each subscription and bound to the application context.
        FavoriteDao favoriteDao = new FavoriteDao(TTYCApplication.appContext);
        if (!cancel) {
            Favorite favorite = new Favorite();
            favorite.item_id = newsDetail.newsId;
            favorite.type_name = newsType.getValue();
            favorite.title = newsDetail.title;
            favorite.cover_url = newsDetail.getFirstImageUrl(newsType);
            // Stores the current epoch milliseconds as a decimal string.
            favorite.time = String.valueOf(System.currentTimeMillis());
            favorite.status = 2;
            if (!favoriteDao.saveFavorite(favorite)) {
                // The store failed, so the caller shows its failure message, not success.
                subscriber.onError(new IllegalStateException("favorite not saved"));
                return;
            }
        } else {
            // Removal reuses the list-based delete with a one-element list. Its outcome is not
            // inspected, so this branch reports failure only if the delete throws.
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(newsDetail.newsId);
            favoriteDao.deleteFavorites(ids);
        }

        // Emits true after a saved add and after removing, then completes.
        subscriber.onNext(true);
        subscriber.onCompleted();
    }
}
