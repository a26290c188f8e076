/*
 * Keeps one record per news category with its last refresh time and last tag-read time, mirrors
 * the records to ConfigCache, and runs a once-a-minute poll that checks for stale content. The
 * record map is read from the cache on first use; after that it changes only in memory, and each
 * change is followed by a save of the whole map as a list. markRefreshed and markTagRead update
 * the map and save it off the main thread, while getRecord reads it under the same lock.
 * startPolling and stopPolling manage the single subscription that drives OvertimeEventAction.
 */
package com.renrario.watching.page.news;

import com.renrario.watching.common.cache.ConfigCache;
import com.renrario.watching.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *@description: 刷新管理
 */

public final class RefreshManager {
	/**
	 * The single shared instance; callers reach it through getInstance.
	 */
	protected static RefreshManager instance = new RefreshManager();

	public static RefreshManager getInstance() {
		return instance;
	}

	/**
	 * Keyed by category id, and null until loadRecordMap first runs.
	 */
	Map<Integer, RefreshRecord> recordMap;


	public static class NewsRefreshCache implements Serializable {
		public List<RefreshRecord> records;

		public NewsRefreshCache() {
		}

		public NewsRefreshCache(List<RefreshRecord> records) {
			this.records = records;
		}
	}

	/**
	 * Both times are whatever the caller passed in. A record created by markTagRead keeps
	 * refreshTime at 0 until markRefreshed sets it.
	 */
	public static class RefreshRecord implements Serializable {
		public int categoryId;
		public long refreshTime;
		public long readTagTime;
	}

	/**
	 * Builds the map once. The outer null check lets later calls skip the lock, and a missing or
	 * empty cache leaves an empty map. If two cached records share a category id, the later one in
	 * the list wins.
	 */
	private Map<Integer, RefreshRecord> loadRecordMap() {
		if (recordMap == null) {
			synchronized (this) {
				if (recordMap == null) {
					recordMap = new HashMap<>();
					NewsRefreshCache cache = ConfigCache.defaultConfig(NewsRefreshCache.class, true);
					if (cache != null && CollectionUtils.isNotEmpty(cache.records)) {
						for (RefreshRecord record : cache.records) {
							recordMap.put(record.categoryId, record);
						}
					}
				}
			}
		}
		return recordMap;
	}

	/**
	 * Returns the live record object or null for a category that was never marked.
	 */
	public final RefreshRecord getRecord(int categoryId) {
		synchronized (this) {
			return loadRecordMap().get(categoryId);
		}
	}

	public final void markTagRead(final int categoryId, final long readTagTime) {
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				// The map is shared with markRefreshed and getRecord, and the snapshot is saved
				// under the same lock, so a later save always holds every change.
				synchronized (RefreshManager.this) {
					RefreshRecord refreshRecord;
					// An existing record is updated in place; otherwise a new record is added with
					// only its id and tag time set.
					if (loadRecordMap().containsKey(categoryId)) {
						refreshRecord = loadRecordMap().get(categoryId);
					} else {
						refreshRecord = new RefreshRecord();
						refreshRecord.categoryId = categoryId;
						loadRecordMap().put(categoryId, refreshRecord);
					}
					refreshRecord.readTagTime = readTagTime;
					List<RefreshRecord> records = new ArrayList<RefreshRecord>();
					// Copies each record into a list because the cache stores the list form that
					// loadRecordMap reads back.
					for (Integer key : recordMap.keySet()) {
						records.add(recordMap.get(key));
					}
					NewsRefreshCache cache = new NewsRefreshCache(records);
					cache.records = records;
					ConfigCache.save(cache);
				}
				// Emits one null so the result action runs; nothing downstream uses the value.
				subscriber.onNext(null);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(IgnoreTagReadResultAction.get(), IgnoreTagReadErrorAction.get());
	}


	/**
	 * lastRefreshTime and the record are set at once on the caller's thread, so the next poll and
	 * the list that refreshed see them. The save runs on a computation thread, and RefreshedEvent
	 * is posted on the main thread only after the save.
	 */
	public final void markRefreshed(final int categoryId, final long refreshTime, final long readTagTime) {
		lastRefreshTime = refreshTime;
		synchronized (this) {
			RefreshRecord refreshRecord;
			// Unlike in markTagRead, a new record here gets all three fields set just below.
			if (loadRecordMap().containsKey(categoryId)) {
				refreshRecord = loadRecordMap().get(categoryId);
			} else {
				refreshRecord = new RefreshRecord();
				loadRecordMap().put(categoryId, refreshRecord);
			}
			refreshRecord.readTagTime = readTagTime;
			refreshRecord.refreshTime = refreshTime;
			refreshRecord.categoryId = categoryId;
		}

		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				// Snapshot and save under the map's lock, as in markTagRead.
				synchronized (RefreshManager.this) {
					List<RefreshRecord> records = new ArrayList<RefreshRecord>();
					for (Integer key : recordMap.keySet()) {
						records.add(recordMap.get(key));
					}
					NewsRefreshCache cache = new NewsRefreshCache(records);
					cache.records = records;
					ConfigCache.save(cache);
				}
				subscriber.onNext(null);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(RefreshedEventAction.get(), IgnoreRefreshErrorAction.get());
	}


	private Subscription refreshSubscription;
	/**
	 * Static so that OvertimeEventAction can read it without the instance; in the code shown, only
	 * markRefreshed sets it.
	 */
	static long lastRefreshTime;

	public final void startPolling() {
		if (refreshSubscription == null || refreshSubscription.isUnsubscribed()) {

			// An initial delay of 0 makes the first check run at once and then every 60 seconds
			// after that. Ticks are produced on a fresh thread and handled on the main thread. The
			// null-or-unsubscribed check stops repeated calls from starting a second poll.
			refreshSubscription = Observable.interval(0, 60, TimeUnit.SECONDS, Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(OvertimeEventAction.get(), IgnorePollingErrorAction.get());
		}
	}

	public final void stopPolling() {
		if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
			refreshSubscription.unsubscribe();
			// Clearing the field lets a later startPolling call create a new subscription.
			refreshSubscription = null;
		}
	}
}
