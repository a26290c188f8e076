/*
 * Robolectric tests of the news channel lists shown inside HomeActivity, driven through an
 * ApiServer that records requests and news actions. openHome builds Home and walks each top-level
 * fragment's child fragments as NewsListFragment pages. It waits until no page is loading, each
 * has items and more than one page exists. closeHome tears Home down after each test, and tests
 * also call it midway to reopen Home from what the app kept. The row helper forces a layout so
 * list rows exist, and open taps one and returns the started Intent. serverGot scans the recorded
 * actions, so tests can assert both the screen state and what reached the server.
 */
package com.renrario.watching.page.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.model.Comment;
import com.renrario.watching.model.News;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.page.news.activity.NewsWebActivity;
import com.renrario.watching.page.news.event.RefreshTriggerEvent;
import com.renrario.watching.page.pic.activity.PicDetailActivity;
import com.renrario.watching.view.widget.NewsCommentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    private ApiServer server;
    /**
     * Kept so closeHome can run the teardown; null whenever no Home is open.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /** Starts Home and waits until every channel page has shown its first load. */
    private List<NewsListFragment> openHome() {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        List<NewsListFragment> pages = new ArrayList<>();
        StandIn.idleUntil(() -> {
            // The condition runs again on every idle pass, so the list is rebuilt from scratch
            // each time instead of piling up duplicates.
            pages.clear();
            for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    // Every child fragment is cast, so any other fragment type here fails the wait
                    // with a ClassCastException.
                    pages.add((NewsListFragment) page);
                }
            }
            for (NewsListFragment page : pages) {
                if (page.loading || page.adapter.getCount() == 0) {
                    return false;
                }
            }
            // Needs at least two pages, because tests read pages.get(1); with only one page loaded
            // this stays false.
            return pages.size() > 1;
        });
        return pages;
    }

    /** Closes Home, whose pages would otherwise go on listening on the app-wide bus. */
    @After
    public void closeHome() {
        if (homeController != null) {
            // The controller walks back through pause and stop before destroy, so the pages
            // unregister in normal lifecycle order.
            homeController.pause().stop().destroy();
            // Cleared so the @After call does nothing after a test has already closed Home itself.
            homeController = null;
        }
    }

    private static List<String> ids(NewsListFragment page) {
        List<String> ids = new ArrayList<>();
        for (News news : page.adapter.getList()) {
            ids.add(news.newsId);
        }
        return ids;
    }

    private long newsListCalls() {
        // Counts only requests whose path equals "/news/list" exactly.
        return server.requests.stream().filter("/news/list"::equals).count();
    }

    private static View row(NewsListFragment page, int index) {
        ListView list = page.refreshListView.getRefreshableView();
        // The ListView has no child rows until it is measured and laid out. A 480 by 4000 exact
        // size lets many rows lay out from the top. The list is laid out again on every call, so
        // rows reflect later adapter changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Item indexes are shifted past header views; with one header, item 0 is child 1.
        return list.getChildAt(list.getHeaderViewsCount() + index);
    }

    /** Taps a row and returns the screen it starts, or null. */
    private Intent open(NewsListFragment page, int index) {
        ListView list = page.refreshListView.getRefreshableView();
        View row = row(page, index);
        // Uses the same header offset as row, so the click position matches the view passed in.
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Returns null if no screen was started; reading it also consumes it, so a later call sees
        // only newer starts.
        return shadowOf(home).getNextStartedActivity();
    }

    private boolean serverGot(int action, String itemId) {
        // Iterates over a copy of the recorded actions rather than the live list.
        for (JsonObject sent : new ArrayList<>(server.newsActions)) {
            // Matches both the numeric action and the item id; the tests pass 1 after shielding an
            // item and 0 after opening one.
            if (sent.get("action").getAsInt() == action && itemId.equals(sent.get("item_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an ad item whose open URL is a server page; with no images given, its image list is
     * empty.
     */
    private News ad(String id, String openType, String... images) {
        News ad = new News();
        ad.newsId = id;
        ad.newsType = "ad";
        ad.title = "ad " + id;
        ad.adOpenType = openType;
        ad.adOpenURL = server.url() + "/agreement.html";
        // Builds an ad item whose open URL is a server page; with no images given, its image list
        // is empty.
        ad.images = Arrays.asList(images);
        return ad;
    }

    @Test
    public void pullingDownOrTappingTheReadTagFetchesAgainAndPutsWhatCameOnTop() {
        NewsListFragment first = openHome().get(0);
        List<String> before = ids(first);
        long calls = newsListCalls();

        // Starts a pull-down refresh as if the user had dragged the list.
        first.refreshListView.setRefreshing();
        StandIn.idleUntil(() -> first.adapter.getCount() > before.size());

        assertTrue(newsListCalls() > calls);
        List<String> after = ids(first);
        // The old items must now sit at the tail unchanged. For example, with 10 before and 15
        // after, sublist 5 to 15 must equal the old 10.
        assertEquals(before, after.subList(after.size() - before.size(), after.size()));
        assertEquals(View.VISIBLE, first.emptyMsgView.getVisibility());
        // The message view is reused to show how many items came; in that example it is
        // recommend_count formatted with 5.
        assertEquals(home.getString(R.string.recommend_count, after.size() - before.size()), first.emptyMsgView.getText().toString());
        // the read tag marks the last item that came, above the ones seen before
        int lastNew = after.size() - before.size() - 1;
        assertEquals(View.VISIBLE, row(first, lastNew).findViewById(R.id.tv_read_tag).getVisibility());
        assertEquals(View.GONE, row(first, lastNew + 1).findViewById(R.id.tv_read_tag).getVisibility());

        row(first, lastNew).findViewById(R.id.tv_read_tag).performClick();
        StandIn.idleUntil(() -> first.adapter.getCount() > after.size());
        // Tapping the tag fetches again, and the whole previous list must end up below the new
        // arrivals.
        assertEquals(after, ids(first).subList(ids(first).size() - after.size(), ids(first).size()));
    }

    @Test
    public void shieldingAnItemTakesItOutOfTheListAndTellsTheServer() {
        NewsListFragment first = openHome().get(0);
        News shielded = first.adapter.getList().get(0);
        int count = first.adapter.getCount();

        row(first, 0).findViewById(R.id.ll_shield).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        // Fires the content's global-layout callbacks, so any setup the popup does on layout has
        // run before the tap.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        content.findViewById(R.id.not_like).performClick();

        assertFalse(popup.isShowing());
        assertEquals(count - 1, first.adapter.getCount());
        assertFalse(ids(first).contains(shielded.newsId));
        // The list change is checked synchronously, but the report reaches the server later, so
        // the test waits for it.
        StandIn.idleUntil(() -> serverGot(1, shielded.newsId));

        closeHome();
        // A freshly opened Home must still leave the shielded item out.
        NewsListFragment again = openHome().get(0);
        assertFalse(ids(again).contains(shielded.newsId));
    }

    @Test
    public void openingAnItemStartsThePageOfItsTypeAndMarksItRead() {
        List<NewsListFragment> pages = openHome();
        NewsListFragment news = pages.get(0);
        NewsListFragment pics = pages.get(1);
        String newsId = news.adapter.getList().get(0).newsId;

        Intent detail = open(news, 0);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newsId, detail.getStringExtra("news_id"));
        // The channel name comes from the page's own channel, not from the item.
        assertEquals(news.channel.name, detail.getStringExtra("channel_name"));
        TextView title = (TextView) row(news, 0).findViewById(R.id.tv_title);
        // Opening an item recolours its title at once, before any server reply.
        assertEquals(home.getResources().getColor(R.color.news_title_read), title.getCurrentTextColor());
        StandIn.idleUntil(() -> serverGot(0, newsId));

        Intent gallery = open(pics, 0);
        assertEquals(PicDetailActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(pics.adapter.getList().get(0).newsId, gallery.getStringExtra("pic_id"));

        // The two ads are put straight into the adapter's list at positions 0 and 1.
        // notifyDataSetChanged is needed so the ListView rebinds those rows.
        news.adapter.getList().add(0, ad("a1", "web", server.url() + "/img/320x200/3b7dd8.png"));
        news.adapter.getList().add(1, ad("a2", "NATIVE"));
        news.adapter.notifyDataSetChanged();
        // The "web" ad opens the web page, carrying the whole News as a serializable extra.
        Intent web = open(news, 0);
        assertEquals(NewsWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("a1", ((News) web.getSerializableExtra("news")).newsId);
        // The "NATIVE" ad opens the article screen by id, like a normal news row.
        Intent nativeAd = open(news, 1);
        assertEquals(NewsDetailActivity.class.getName(), nativeAd.getComponent().getClassName());
        assertEquals("a2", nativeAd.getStringExtra("news_id"));
    }

    @Test
    public void readMarksOutliveARefreshAndComeBackFromTheCache() {
        NewsListFragment first = openHome().get(0);
        // The second item is read, so a different row is left to check the unread colour against.
        String readId = first.adapter.getList().get(1).newsId;
        open(first, 1);
        int count = first.adapter.getCount();
        first.refreshListView.setRefreshing();
        StandIn.idleUntil(() -> first.adapter.getCount() > count);
        // Closing after a refresh means the reopened page must rebuild the read mark from what was
        // kept, not from this fragment.
        closeHome();

        NewsListFragment again = openHome().get(0);
        int index = ids(again).indexOf(readId);
        TextView title = (TextView) row(again, index).findViewById(R.id.tv_title);
        assertEquals(home.getResources().getColor(R.color.news_title_read), title.getCurrentTextColor());
        // Takes row 1 when the read item landed at index 0, so the two rows always differ.
        TextView other = (TextView) row(again, index == 0 ? 1 : 0).findViewById(R.id.tv_title);
        assertEquals(home.getResources().getColor(R.color.news_title_normal), other.getCurrentTextColor());
    }

    @Test
    public void reachingTheEndLoadsMoreBelowTheShownItems() {
        NewsListFragment first = openHome().get(0);
        List<String> before = ids(first);

        ListView list = first.refreshListView.getRefreshableView();
        // Lays the list out so the scroll listener sees its last rows as visible.
        row(first, 0);
        // Calls the page's scroll listener directly with an idle state, which is what triggers the
        // load-more fetch.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StandIn.idleUntil(() -> first.adapter.getCount() > before.size());

        // New items go below, so the old ids stay at the head in the same order.
        assertEquals(before, ids(first).subList(0, before.size()));
    }

    @Test
    public void tappingTheLoadMoreFooterOpensNothing() {
        NewsListFragment first = openHome().get(0);
        ListView list = first.refreshListView.getRefreshableView();
        row(first, 0);
        // The footer sits right after the last item, at header count plus adapter count.
        int footer = list.getHeaderViewsCount() + first.adapter.getCount();

        list.performItemClick(first.footerView, footer, list.getItemIdAtPosition(footer));

        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pagesWhoseViewsAreMadeAgainStillRefreshOnTheTabTap() {
        NewsListFragment first = openHome().get(0);
        Fragment tab = first.getParentFragment();
        FragmentManager manager = home.getSupportFragmentManager();
        // Detaching and reattaching the tab destroys and recreates the child pages' views;
        // commitNow applies each step at once.
        manager.beginTransaction().detach(tab).commitNow();
        manager.beginTransaction().attach(tab).commitNow();
        StandIn.idleUntil(() -> first.getView() != null && !first.loading && first.adapter.getCount() > 0);
        int count = first.adapter.getCount();

        // The refresh arrives through the app-wide bus, so this passes only if the rebuilt page
        // still handles the event.
        AppComponents.getInstance().getBus().post(new RefreshTriggerEvent());
        StandIn.idleUntil(() -> first.adapter.getCount() > count);

        manager.beginTransaction().detach(tab).commitNow();
        // After a new detach the page's view is gone again, so its view was rebuilt and not just
        // kept.
        assertNull(first.getView());
    }

    /**
     * Makes count comments with distinct ids and names, each head image served by the test server.
     */
    private List<Comment> comments(int count) {
        List<Comment> comments = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Comment comment = new Comment();
            comment.comment_id = "c" + i;
            comment.content = "评论" + i;
            comment.userName = "用户" + i;
            comment.headImageUrl = server.url() + "/img/40x40/3b7dd8.png";
            comments.add(comment);
        }
        return comments;
    }

    @Test
    public void aRowBoundToAnotherItemOpensThatItemsSocialTag() {
        NewsListFragment first = openHome().get(0);
        News earlier = first.adapter.getList().get(0);
        News later = first.adapter.getList().get(1);
        earlier.comments = comments(1);
        later.comments = comments(1);
        ListView list = first.refreshListView.getRefreshableView();
        // Builds a row view for item 0, then rebinds the same view to item 1 as list recycling
        // does. A tag tap must then act on item 1 only.
        View view = first.adapter.getView(0, null, list);

        first.adapter.getView(1, view, list);
        view.findViewById(R.id.ll_tag).performClick();

        assertTrue(later.isTagShowing);
        assertFalse(earlier.isTagShowing);
    }

    @Test
    public void theMoreItemOfAFullSocialTagOpensTheComments() {
        NewsListFragment first = openHome().get(0);
        News item = first.adapter.getList().get(0);
        // Five comments fill the social tag, whose last head slot is the more entry tapped below.
        item.comments = comments(5);
        first.adapter.notifyDataSetChanged();
        row(first, 0).findViewById(R.id.ll_tag).performClick();

        ViewGroup heads = (ViewGroup) row(first, 0).findViewById(R.id.ll_head_image_container);
        heads.getChildAt(heads.getChildCount() - 1).performClick();

        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(item.newsId, comments.getStringExtra("news_id"));
        // The jump_comment flag asks the article screen to open at its comments.
        assertTrue(comments.getBooleanExtra("jump_comment", false));
    }

    @Test
    public void aLikeEndingAfterTheRowShowsAnotherCommentCountsForTheLikedOne() {
        // Builds Home without openHome, since no list loads are needed. The controller is still
        // set so closeHome tears it down.
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        NewsCommentView row = new NewsCommentView(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(row);
        List<Comment> comments = comments(2);
        comments.get(1).vote = 7;
        // The like is started on comment 0, then the same view is rebound to comment 1 before the
        // like finishes.
        row.setData(comments.get(0));
        row.findViewById(R.id.iv_like).performClick();

        row.setData(comments.get(1));
        // The finished like must land on comment 0, raising its vote from zero to 1.
        StandIn.idleUntil(() -> comments.get(0).vote == 1);

        assertEquals(7, comments.get(1).vote);
        // The rebound row keeps showing comment 1's count of 7, untouched by the like that ended
        // later.
        assertEquals("7", ((TextView) row.findViewById(R.id.tv_like_count)).getText().toString());
    }
}
