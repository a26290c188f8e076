/*
 * Loads news lists, news details and related news from the news API, and keeps a per-channel
 * NewsCache in step with the list results. loadNews chooses by direction: REFRESH always asks the
 * server, MORE reads a cached page and falls back to the server when it is empty, and any other
 * direction serves cached items or fetches 20. fetchNewsList stamps each returned item with a
 * computed time and the channel id, saves and trims the cache on a background thread, and returns
 * the list without waiting. sendFeedback updates the cache before sending the action to the
 * server.
 */
package com.renrario.watching.presenter;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.NewsApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.cache.NewsCache;
import com.renrario.watching.http.JsonRequestBody;
import com.renrario.watching.model.Location;
import com.renrario.watching.model.News;
import com.renrario.watching.model.NewsDetail;
import com.renrario.watching.page.home.model.Channel;
import com.renrario.watching.page.news.FeedbackAction;
import com.renrario.watching.presenter.model.NewsRequestMode;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class NewsPresenter {

    /**
     * The cache is the only state each presenter holds. It is created once in the constructor and
     * shared by loading, fetching and feedback.
     */
    NewsCache newsCache = null;

    public NewsPresenter(Context context) {
        newsCache = new NewsCache(context);
    }

    /* 加载资讯列表，有缓存的加载缓存*/
    public final Observable<List<News>> loadNews(final NewsRequestMode mode) {
        if (mode.direction == NewsRequestMode.Direction.REFRESH) {
            return fetchNewsList(mode);
        } else if (mode.direction == NewsRequestMode.Direction.MORE) {
            return Observable.create(new Observable.OnSubscribe<List<News>>() {
                @Override
                public void call(Subscriber<? super List<News>> subscriber) {
                    // No scheduler is set here, so the cache is read on the subscribing thread.
                    List<News> newses = newsCache.getNewsList(mode.channel.id, mode.timestamp, mode.page);
                    subscriber.onNext(newses);
                    subscriber.onCompleted();
                }
            }).flatMap(new Func1<List<News>, Observable<List<News>>>() {
                @Override
                public Observable<List<News>> call(List<News> newses) {
                    // An empty cached page falls through to the network, so scrolling past the
                    // cache still loads items.
                    if (CollectionUtils.isEmpty(newses)) {
                        return fetchNewsList(mode);
                    } else {
                        return Observable.just(newses);
                    }
                }
            });
        } else {
            // Any direction other than REFRESH and MORE, such as RESTORE, lands here.
            // just(null).flatMap defers the cache read until subscription.
            return Observable.just(null).flatMap(new Func1<Object, Observable<List<News>>>() {
                @Override
                public Observable<List<News>> call(Object o) {
                    List<News> newses
                            = newsCache.getNewsList(mode.channel.id, System.currentTimeMillis(), 50);
                    if (CollectionUtils.isNotEmpty(newses)) {
                        return Observable.just(newses);
                    } else {
                        // mode is changed in place. With an empty cache, the fetch asks for 20
                        // items, because fetchNewsList sends mode.page as count, and the caller's
                        // mode keeps page 20 afterwards.
                        mode.page = 20;
                        return fetchNewsList(mode);
                    }
                }
            });
        }
    }

    /* 从服务器加载资讯列表并写入缓存*/
    public final Observable<List<News>> fetchNewsList(final NewsRequestMode mode) {
        Channel channel = mode.channel;
        int count = mode.page;
        // The Location is sent freshly constructed, with whatever defaults Location itself sets.
        Location location = new Location();
        NewsRequest request = new NewsRequest();
        request.channelId = channel.id;
        request.channelName = channel.name;
        request.typeName = channel.typeName;
        request.location = location;
        request.count = count;
        return AppComponents.getInstance().getApiClient()
                .create(NewsApiService.class)
                .getNewsList(new JsonRequestBody(JsonUtils.gson.toJson(request)))
                .flatMap(new Func1<BaseResponse<List<News>>, Observable<List<News>>>() {
                    @Override
                    public Observable<List<News>> call(BaseResponse<List<News>> listBaseResponse) {
                        return Observable.just(listBaseResponse.data);
                    }
                })
                .flatMap(new Func1<List<News>, Observable<List<News>>>() {
                    @Override
                    public Observable<List<News>> call(final List<News> newses) {
                        // Items get spaced times counting down from a start time, so later list
                        // positions look older. RESTORE spreads them over the hour before now: 10
                        // items give a step of -360000 ms, so item 0 is now and item 9 is 54
                        // minutes earlier.
                        if (CollectionUtils.isNotEmpty(newses)) {
                            long time = System.currentTimeMillis();
                            long step;
                            int count = newses.size();
                            if (mode.direction == NewsRequestMode.Direction.RESTORE) {
                                step = -DateUtils.HOUR_IN_MILLIS / count;
                            } else if (mode.direction == NewsRequestMode.Direction.REFRESH) {
                                // REFRESH fills the gap back to the previous mode.timestamp. With
                                // now = 1000000, timestamp = 400000 and 3 items, the step is
                                // -200000, giving 1000000, 800000 and 600000.
                                step = (time - mode.timestamp) / count * -1;
                            } else {
                                // MORE continues below mode.timestamp over 30 minutes. With 6
                                // items, 1800000 / 6 gives a step of -300000, and item 0 takes the
                                // timestamp itself. The division truncates before the sign flips.
                                time = mode.timestamp;
                                step = DateUtils.MINUTE_IN_MILLIS * 30 / count * -1;
                            }

                            for (int i = 0; i < newses.size(); i++) {
                                News news = newses.get(i);
                                news.time = time + step * i;
                                news.categoryId = mode.channel.id;
                            }

                            // Cache writes run on a new thread without blocking. The list is
                            // returned below without waiting, and errors from the write go to a
                            // handler that does nothing.
                            Observable.create(new Observable.OnSubscribe<Object>() {
                                @Override
                                public void call(Subscriber<? super Object> subscriber) {
                                    boolean shouldSave = false;
                                    long cachedNewsCount = newsCache.getNewsCount(mode.channel.id);
                                    // Saves when the channel holds fewer than 100 cached items, or
                                    // always on REFRESH. A MORE page arriving at a cache of 100 or
                                    // more is shown but not stored.
                                    if (cachedNewsCount < 100l) { // 本地缓存小于100条记录
                                        shouldSave = true;
                                    } else if (mode.direction == NewsRequestMode.Direction.REFRESH) {
                                        shouldSave = true;
                                    }

                                    if (shouldSave) {
                                        newsCache.saveNewsList(newses);
                                    }
                                    // Trimming runs after every fetch that returned items, whether
                                    // or not they were saved. Channel id 1 gets a limit of 500;
                                    // every other channel gets 100.
                                    int limit = mode.channel.id == 1 ? 500 : 100;
                                    newsCache.trimNews(mode.channel.id, limit);
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }
                            }).subscribeOn(Schedulers.newThread())
                                    .subscribe(NoOpNextAction.getInstance(), NoOpErrorAction.getInstance());
                        }

                        // RESTORE applies once. The caller's mode object is switched to REFRESH so
                        // its next request refreshes, and this happens even when the list is
                        // empty.
                        if (mode.direction == NewsRequestMode.Direction.RESTORE) {
                            mode.direction = NewsRequestMode.Direction.REFRESH;
                        }

                        return Observable.just(newses);
                    }
                });
    }

    /* 请求新闻详情*/
    public final Observable<NewsDetail> getNewsDetail(String newsId) {
        NewsApiService apiService = AppComponents.getInstance().getApiClient().create(NewsApiService.class);
        // Only the data field is passed on; the rest of the reply wrapper is dropped, and a null
        // data is emitted as null.
        return apiService.getNewsDetail(newsId)
                .flatMap(new Func1<BaseResponse<NewsDetail>, Observable<NewsDetail>>() {
                    @Override
                    public Observable<NewsDetail> call(BaseResponse<NewsDetail> newsDetailBaseResponse) {
                        return Observable.just(newsDetailBaseResponse.data);
                    }
                });
    }

    /* 相关资讯请求*/
    public final Observable<List<News>> getRelatedNews(String newsId, String typeName, int count) {
        NewsApiService apiService = AppComponents.getInstance().getApiClient().create(NewsApiService.class);
        RelatedNewsRequest request = new RelatedNewsRequest();
        request.newsId = newsId;
        request.count = count;
        request.newsTypeName = typeName;
        // Location is left null; whether the key appears in the JSON depends on how JsonUtils.gson
        // treats nulls.
        request.location = null;

        JsonRequestBody body = new JsonRequestBody(JsonUtils.gson.toJson(request));
        return apiService.getRelatedNewsList(body)
                .flatMap(new Func1<BaseResponse<List<News>>, Observable<List<News>>>() {
                    @Override
                    public Observable<List<News>> call(BaseResponse<List<News>> listBaseResponse) {
                        return Observable.just(listBaseResponse.data);
                    }
                });
    }

    /**
     * Body of the related-news request. distance is always sent as its initial 0, since
     * getRelatedNews never sets it.
     */
    static class RelatedNewsRequest implements Serializable {
        @SerializedName("item_id")
        public String newsId;
        public Location location;
        public int count;
        public int distance = 0;
        @SerializedName("type_name")
        public String newsTypeName;
    }

    /**
     * Body of the list request. Gson writes the channel fields under category_id, category_name
     * and type_name.
     */
    static class NewsRequest implements Serializable {
        @SerializedName("category_id")
        public int channelId;
        @SerializedName("category_name")
        public String channelName;
        @SerializedName("type_name")
        public String typeName;
        public Location location;
        public int count;
    }

    /* 新闻反馈*/
    public final Observable<BaseResponse> sendFeedback(FeedbackAction feedbackAction, News news) {
        // The cache is changed when this method is called, not when the returned observable is
        // subscribed, and it is not rolled back if the request fails.
        FeedbackActionRequest request = new FeedbackActionRequest();
        request.action = feedbackAction.value;
        request.newsId = news.newsId;
        request.newsType = news.newsType;
        request.recommendId = news.recommendId;

        // SHIELD removes the item from the cache and CLICK marks it read; any other action leaves
        // the cache unchanged.
        if (feedbackAction == FeedbackAction.SHIELD) {
            newsCache.deleteNews(news.newsId);
        } else if (feedbackAction == FeedbackAction.CLICK) {
            newsCache.markNewsRead(news.newsId);
        }

        NewsApiService apiService = AppComponents.getInstance().getApiClient().create(NewsApiService.class);
        JsonRequestBody body = new JsonRequestBody(JsonUtils.gson.toJson(request));
        return apiService.feedbackAction(body);
    }

    /**
     * action carries FeedbackAction.value as an int; the other fields copy the news item's ids and
     * type.
     */
    static class FeedbackActionRequest implements Serializable {
        public int action;
        @SerializedName("item_id")
        public String newsId;
        @SerializedName("type_name")
        public String newsType;
        @SerializedName("recommend_id")
        public String recommendId;
    }
}
