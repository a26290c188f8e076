/*
 * Checks how NewsPresenter.loadNews chooses between the channel's NewsCache and the server that
 * StandIn.server() starts before each test. Each test seeds the cache directly, calls loadNews
 * through a blocking helper, and then inspects both the returned list and the NewsRequestMode it
 * passed in, since loadNews can rewrite that mode. The presenter writes to the cache in the
 * background, so cache checks after a load wait with StandIn.idleUntil.
 */
package com.renrario.watching.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateUtils;

import com.renrario.watching.StandIn;
import com.renrario.watching.cache.NewsCache;
import com.renrario.watching.model.News;
import com.renrario.watching.page.home.model.Channel;
import com.renrario.watching.presenter.model.NewsRequestMode;
import com.renrario.watching.presenter.model.NewsRequestMode.Direction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsPresenterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NewsPresenter presenter;
    private NewsCache cache;

    @Before
    public void setUp() {
        // The server is started first, before the presenter and the cache are created for the
        // test.
        StandIn.server();
        presenter = new NewsPresenter(context);
        cache = new NewsCache(context);
    }

    private static NewsRequestMode mode(int channelId, Direction direction, long timestamp, int page) {
        NewsRequestMode mode = new NewsRequestMode();
        mode.channel = new Channel(channelId, "c" + channelId, "news", 1);
        mode.direction = direction;
        mode.timestamp = timestamp;
        mode.page = page;
        return mode;
    }

    private List<News> load(NewsRequestMode mode) {
        // Blocks on the Observable and takes single(), which throws unless loadNews emits exactly
        // one list.
        return presenter.loadNews(mode).toBlocking().single();
    }

    private static List<String> ids(List<News> list) {
        List<String> ids = new ArrayList<>();
        for (News news : list) {
            ids.add(news.newsId);
        }
        return ids;
    }

    /** Count items of the channel, the newest with the highest time, all older than any fetched item. */
    private void cacheOld(int channelId, int count) {
        // Gives the channel times 100000 to 100000+count-1. For example, count 60 gives old3-0 at
        // 100000 up to old3-59 at 100059.
        List<News> old = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            News news = new News();
            news.newsId = "old" + channelId + "-" + i;
            news.newsType = "news";
            news.categoryId = channelId;
            news.time = 100000 + i;
            old.add(news);
        }
        cache.saveNewsList(old);
    }

    private boolean cached(int channelId, String newsId) {
        // A limit of 1000 with no upper time bound reads the whole channel here, since the largest
        // seeded channel holds 510 items.
        return ids(cache.getNewsList(channelId, Long.MAX_VALUE, 1000)).contains(newsId);
    }

    @Test
    public void aFirstLoadShowsUpTo50CachedItemsAndFetchesOnlyForAnEmptyCache() {
        // With 60 items cached, RESTORE returns the newest 50: old3-59 first, then down to old3-10
        // (59 − 49), and the mode's direction is left alone.
        cacheOld(3, 60);
        NewsRequestMode cached = mode(3, Direction.RESTORE, 0, 7);
        List<News> fromCache = load(cached);
        assertEquals(50, fromCache.size());
        assertEquals("old3-59", fromCache.get(0).newsId);
        assertEquals("old3-10", fromCache.get(49).newsId);
        assertEquals(Direction.RESTORE, cached.direction);

        long start = System.currentTimeMillis();
        NewsRequestMode empty = mode(1, Direction.RESTORE, 0, 7);
        // Channel 1 has nothing cached, so the items come from the server, and the mode is
        // rewritten to REFRESH with page 20.
        List<News> fetched = load(empty);
        assertEquals(Arrays.asList("n1", "n2"), ids(fetched));
        assertEquals(20, empty.page);
        assertEquals(Direction.REFRESH, empty.direction);
        // spread back over an hour from now, newest first
        long step = DateUtils.HOUR_IN_MILLIS / fetched.size();
        // With two items, step is 3,600,000 / 2 = 1,800,000 ms, so n2 sits half an hour before n1,
        // which is no earlier than start.
        assertTrue(fetched.get(0).time >= start);
        assertEquals(fetched.get(0).time - step, fetched.get(1).time);
        assertEquals(1, fetched.get(1).categoryId);
        // The fetched items reach the cache asynchronously, so the test waits until the channel's
        // count is 2.
        StandIn.idleUntil(() -> cache.getNewsCount(1) == 2);
    }

    @Test
    public void moreReadsTheNextPageFromTheCacheAndFetchesOnlyPastItsEnd() {
        cacheOld(3, 10);

        // Below timestamp 100007 with a page of 7, the cache holds exactly the times 100006 down
        // to 100000, which are old3-6 to old3-0.
        List<News> page = load(mode(3, Direction.MORE, 100007, 7));
        List<String> expected = new ArrayList<>();
        for (int i = 6; i >= 0; i--) {
            expected.add("old3-" + i);
        }
        assertEquals(expected, ids(page));

        // No cached item is older than 100000, so this page is fetched. The returned n3 carries
        // the request's time and the channel's id.
        List<News> fetched = load(mode(3, Direction.MORE, 100000, 7));
        assertEquals(Arrays.asList("n3"), ids(fetched));
        assertEquals(100000, fetched.get(0).time);
        assertEquals(3, fetched.get(0).categoryId);
    }

    @Test
    public void fetchedItemsAreKeptWhileTheChannelHoldsUnder100OrOnRefreshAndTheChannelIsTrimmed() {
        cacheOld(3, 120);
        // The channel already holds 120 items, so the fetched n3 is dropped on a MORE load. The
        // channel is trimmed to its newest 100, old3-119 to old3-20, so old3-19 goes.
        load(mode(3, Direction.MORE, 100000, 7));
        StandIn.idleUntil(() -> cache.getNewsCount(3) == 100);
        assertFalse(cached(3, "n3"));
        assertTrue(cached(3, "old3-119"));
        assertFalse(cached(3, "old3-19"));

        // On REFRESH, n3 is kept even though the channel is full, and trimming still holds it at
        // 100.
        load(mode(3, Direction.REFRESH, 100119, 7));
        StandIn.idleUntil(() -> cached(3, "n3") && cache.getNewsCount(3) == 100);

        // Channel 1, seeded with 510 items, ends a refresh with n1 kept and exactly 500 items.
        cacheOld(1, 510);
        load(mode(1, Direction.REFRESH, 100509, 7));
        StandIn.idleUntil(() -> cached(1, "n1") && cache.getNewsCount(1) == 500);
    }
}
