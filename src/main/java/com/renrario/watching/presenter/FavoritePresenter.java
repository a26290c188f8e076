/*
 * Connects favorites kept in the local FavoriteDao store with the favorite API. The add and delete
 * calls turn item ids into a JSONArray and hand it to a new FavoriteApiService. toggleFavorite
 * changes only the local store, through FavoriteToggleOnSubscribe on a new thread. syncFavorites
 * uploads the ids from listCollectedItemIds and then removes those rows from the store. The store
 * is the state that toggleFavorite and syncFavorites share: rows saved by a toggle wait there
 * until a sync succeeds.
 */
package com.renrario.watching.presenter;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.FavoriteApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.model.Favorite;
import com.renrario.watching.model.NewsDetail;
import com.renrario.watching.page.news.NewsType;
import com.renrario.watching.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class FavoritePresenter {

    /**
     * Wraps the single id in a one-element list so that adding one favorite shares the
     * addFavorites path.
     */
    public static Observable<BaseResponse<ArrayList<Favorite>>> addFavorite(String itemId) {
        List<String> list = new ArrayList<>();
        list.add(itemId);
        return addFavorites(list);
    }

    /**
     * If the JSONArray constructor throws, the trace is printed, jsonArray stays null, and that
     * null is still passed to the API call.
     */
    public static Observable<BaseResponse<ArrayList<Favorite>>> addFavorites(List<String> itemIds) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(itemIds);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        FavoriteApiService apiService = AppComponents.getInstance().getApiClient().create(FavoriteApiService.class);
        return apiService.addFavorite(jsonArray);
    }

    public static Observable<BaseResponse> cancelFavorite(String itemId) {
        FavoriteApiService apiService = AppComponents.getInstance().getApiClient().create(FavoriteApiService.class);
        return apiService.cancelFavorite(itemId);
    }

    /**
     * Collects each Favorite's id field in order, so the server receives one entry per favorite. A
     * null list throws NullPointerException at size() before any request is built.
     */
    public static Observable<BaseResponse> deleteFavorites(List<Favorite> favorites) {
        int count = favorites.size();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(favorites.get(i).id);
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(list);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        FavoriteApiService apiService = AppComponents.getInstance().getApiClient().create(FavoriteApiService.class);
        return apiService.deleteFavorites(jsonArray);
    }

    /**
     * Nothing runs until subscription; the store work then runs on a new thread created for that
     * subscriber.
     */
    public static Observable<Boolean> toggleFavorite(NewsDetail newsDetail, NewsType newsType,
                                                     boolean cancel) {
        return Observable
                .create(FavoriteToggleOnSubscribe.create(cancel, newsDetail, newsType))
                .subscribeOn(Schedulers.newThread());
    }

    public final Observable<Object> syncFavorites() {
        // just(null).flatMap defers the store read until subscription, so each subscriber uploads
        // the ids stored at that moment.
        return Observable.just(null).flatMap(new Func1<Object, Observable<?>>() {
            @Override
            public Observable<?> call(Object o) {
                // 将本地收藏提交到服务器
                FavoriteDao favoriteDao = new FavoriteDao(TTYCApplication.appContext);
                final ArrayList<String> localItemIds = favoriteDao.listCollectedItemIds();
                // With no local ids, the sync ends at once with a single null and sends no
                // request.
                if (CollectionUtils.isNotEmpty(localItemIds)) {
                    return addFavorites(localItemIds)
                            .flatMap(new Func1<BaseResponse<ArrayList<Favorite>>, Observable<?>>() {
                                @Override
                                public Observable<?> call(BaseResponse<ArrayList<Favorite>> listBaseResponse) {
                                    // Ids the server returns in data are deleted first. For
                                    // example, with local ids a and b and a reply listing a
                                    // favorite whose item_id is a, a is deleted here and both a
                                    // and b are deleted below.
                                    if (listBaseResponse != null && listBaseResponse.data != null && listBaseResponse.data.size() > 0) {
                                        FavoriteDao favoriteDao = new FavoriteDao(TTYCApplication.appContext);
                                        ArrayList<String> list = new ArrayList<String>();
                                        for (Favorite favorite : listBaseResponse.data) {
                                            list.add(favorite.item_id);
                                        }
                                        favoriteDao.deleteFavorites(list);
                                    }

                                    // After that, every id that was sent is removed too; favorites
                                    // saved while the request ran stay for the next sync. A failed
                                    // request or an error reply skips both deletes.
                                    FavoriteDao favoriteDao = new FavoriteDao(TTYCApplication.appContext);
                                    favoriteDao.deleteFavorites(localItemIds);
                                    // The single null only tells the subscriber that the sync
                                    // finished; the value carries nothing.
                                    return Observable.just(null);
                                }
                            });
                } else {
                    return Observable.just(null);
                }
            }
        });
    }

}
