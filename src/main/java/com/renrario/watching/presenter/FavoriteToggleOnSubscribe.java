package com.renrario.watching.presenter;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.model.Favorite;
import com.renrario.watching.model.NewsDetail;
import com.renrario.watching.page.news.NewsType;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

/**
 * Adds or removes one favorite in FavoriteDao; cancel true removes it.
 */
final class FavoriteToggleOnSubscribe implements Observable.OnSubscribe<Boolean> {

    private final boolean cancel;
    private final NewsDetail newsDetail;
    private final NewsType newsType;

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
        final boolean finalCancel = this.cancel;
        final NewsDetail finalNewsDetail = this.newsDetail;
        final NewsType finalNewsType = this.newsType;
        FavoriteDao favoriteDao = new FavoriteDao(TTYCApplication.appContext);
        // The new record stores the current time in milliseconds as a string, with status 2.
        if (!finalCancel) {
            Favorite favorite = new Favorite();
            favorite.item_id = finalNewsDetail.newsId;
            favorite.type_name = finalNewsType.getValue();
            favorite.title = finalNewsDetail.title;
            favorite.cover_url = finalNewsDetail.getFirstImageUrl(finalNewsType);
            favorite.time = String.valueOf(System.currentTimeMillis());
            favorite.status = 2;
            if (!favoriteDao.saveFavorite(favorite)) {
                // The store failed, so the caller shows its failure message, not success.
                subscriber.onError(new IllegalStateException("favorite not saved"));
                return;
            }
        } else {
            // Removal matches by newsId only; newsType is not used on this path.
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(finalNewsDetail.newsId);
            favoriteDao.deleteFavorites(ids);
        }

        // Emits true after a saved add and after removing, then completes.
        subscriber.onNext(true);
        subscriber.onCompleted();
    }
}
