/*
 * Checks the favourites page, MyCollectActivity, in two modes. For a signed-in user the list comes
 * from ApiServer, and for a guest it comes from FavoriteDao on the device. openFavorites reaches
 * the page from the Mine tab, and rows lays the ListView out at a fixed size so its row views
 * exist, keeping those with a title. deleteRow goes through edit mode. Several tests synchronize
 * on the server object while they change its data or act between two of its steps.
 * StandIn.goOffline and goOnline swap the app's ServiceFactory to cut the network and restore it
 * for the failure cases.
 */
package com.renrario.watching.page.mine.collect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.event.LoginSuccessEvent;
import com.renrario.watching.http.ServiceFactory;
import com.renrario.watching.model.Favorite;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.presenter.FavoritePresenter;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.schedulers.Schedulers;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    private ApiServer server;
    private FavoriteDao dao;

    @Before
    public void setUp() {
        server = StandIn.server();
        dao = new FavoriteDao(RuntimeEnvironment.getApplication());
        // The database outlives a test: start from no guest favourites.
        dao.clearFavoritesTable();
        // The sign-in tip shows until closed or signed in, once in a process; a test is a new one.
        ReflectionHelpers.setStaticField(MyCollectActivity.class, "showLoginTip", true);
    }

    /** The Mine tab's row starts the page; its first load waits for the window focus. */
    private static MyCollectActivity openFavorites(HomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.TabPageIndicator)).getChildAt(2).performClick();
        // The Mine tab's rows exist only after its fragment attaches, so the favourites row is the
        // readiness marker.
        StandIn.idleUntil(() -> home.findViewById(R.id.ll_favorite) != null);
        home.findViewById(R.id.ll_favorite).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Robolectric does not launch started activities, so the recorded intent is built here.
        MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        return activity;
    }

    private static List<View> rows(MyCollectActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Measuring and laying out at 480 by 5000 px makes the ListView create child views for its
        // items, because without layout it has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children with a title view count, so the positions match titles().
            if (list.getChildAt(i).findViewById(R.id.collect_list_item_title) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> titles(MyCollectActivity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity)) {
            titles.add(((TextView) row.findViewById(R.id.collect_list_item_title)).getText().toString());
        }
        return titles;
    }

    private List<String> serverTitles(String userId) {
        List<String> titles = new ArrayList<>();
        // The user id must have an entry in server.favorites, and the titles keep the server's
        // stored order.
        for (JsonObject favorite : server.favorites.get(userId)) {
            titles.add(favorite.get("title").getAsString());
        }
        return titles;
    }

    /** Edit mode, the row's check box, then delete. */
    private static void deleteRow(MyCollectActivity activity, int index) {
        activity.findViewById(R.id.tv_right_button).performClick();
        // The index refers to the rows() list, so it matches positions in titles().
        rows(activity).get(index).findViewById(R.id.collect_item_detele).performClick();
        activity.findViewById(R.id.mycollect_delete).performClick();
    }

    private static Favorite favorite(String itemId, String title, long time) {
        Favorite favorite = new Favorite();
        favorite.item_id = itemId;
        favorite.title = title;
        favorite.type_name = "news";
        favorite.time = String.valueOf(time);
        // Status 2 rows are ones the DAO lists.
        favorite.status = 2;
        return favorite;
    }

    @Test
    public void favoritesOfTheUserAreListedAndDeletedInEditMode() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AccountManager.getInstance().doLogin(home);
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        String userId = AccountManager.getInstance().getUserId();
        // Adds two items to the signed-in user's server favourites and blocks until the call
        // returns.
        FavoritePresenter.addFavorites(Arrays.asList("n1", "p1")).toBlocking().single();

        MyCollectActivity activity = openFavorites(home);
        // The page must show exactly the server's titles, in the same order.
        StandIn.idleUntil(() -> titles(activity).equals(serverTitles(userId)));
        assertTrue(titles(activity).containsAll(Arrays.asList("秋天的山谷", "城市公园今年新增三处绿地")));

        deleteRow(activity, titles(activity).indexOf("秋天的山谷"));
        // First waits for the delete to reach the server, then for the page to reload and match
        // it.
        StandIn.idleUntil(() -> !serverTitles(userId).contains("秋天的山谷"));
        StandIn.idleUntil(() -> titles(activity).equals(serverTitles(userId)));
        assertTrue(titles(activity).contains("城市公园今年新增三处绿地"));
    }

    @Test
    public void guestFavoritesComeFromTheDeviceTenAPageRefreshAndAreDeletedThere() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            // Twelve guest rows one second apart, so g11 is newest and g0 oldest.
            dao.saveFavorite(favorite("g" + i, "收藏" + i, now - 100000 + i * 1000));
        }
        MyCollectActivity activity = openFavorites(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // A guest sees the sign-in tip, and the alert dialog that opens with it is dismissed with
        // cancel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_unlogin_tips).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_cancel).performClick();

        // The first page holds ten rows, newest first.
        StandIn.idleUntil(() -> titles(activity).size() == 10);
        assertEquals("收藏11", titles(activity).get(0));
        // Calling the list's own scroll listener with SCROLL_STATE_IDLE, as a scroll coming to
        // rest would, loads the next page with the remaining two rows.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StandIn.idleUntil(() -> titles(activity).size() == 12);
        assertEquals("收藏0", titles(activity).get(11));

        // Deleting row 0 (g11) removes it from the device database and not only from the list.
        deleteRow(activity, 0);
        StandIn.idleUntil(() -> titles(activity).size() == 11);
        assertFalse(dao.isFavorite("g11"));
        assertEquals("收藏10", titles(activity).get(0));

        // A newer guest row is saved, then pull-to-refresh reloads from the first page and brings
        // it to the top.
        dao.saveFavorite(favorite("g12", "收藏12", now));
        ((PullToRefreshListView) activity.findViewById(R.id.ptrl_my_collect)).setRefreshing();
        StandIn.idleUntil(() -> titles(activity).get(0).equals("收藏12"));
    }

    @Test
    public void loginFromTheTipTakesGuestFavoritesToTheServer() {
        // A guest favourite that the later sign-in should take to the server.
        dao.saveFavorite(favorite("n2", "地铁新线路试运行", System.currentTimeMillis()));
        MyCollectActivity activity = openFavorites(Robolectric.buildActivity(HomeActivity.class).setup().get());
        StandIn.idleUntil(() -> titles(activity).equals(Arrays.asList("地铁新线路试运行")));

        // Requests made before the sign-in are skipped when looking for the favourites reload.
        int asked = server.requests.size();
        activity.findViewById(R.id.tv_login_immediately).performClick();
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        String userId = AccountManager.getInstance().getUserId();
        // Waits for a /favorite/list request sent after the sign-in and for the page to match the
        // server.
        StandIn.idleUntil(() -> server.requests.subList(asked, server.requests.size()).contains("/favorite/list")
                && titles(activity).equals(serverTitles(userId)));
        // The sign-in tip hides once signed in.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_unlogin_tips).getVisibility());
        // The guest row has left the device once it has been synced.
        assertFalse(dao.isFavorite("n2"));
    }

    @Test
    public void aFavoriteUnfavoritedOnItsPageLeavesTheList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AccountManager.getInstance().doLogin(home);
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        String userId = AccountManager.getInstance().getUserId();
        FavoritePresenter.addFavorites(Arrays.asList("n3")).toBlocking().single();
        MyCollectActivity activity = openFavorites(home);
        StandIn.idleUntil(() -> titles(activity).contains("新型电池充电更快"));

        // Clicking the row starts NewsDetailActivity for that item.
        rows(activity).get(titles(activity).indexOf("新型电池充电更快")).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<NewsDetailActivity> page = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        ImageView favorite = (ImageView) page.get().findViewById(R.id.iv_favorite);
        List<Integer> favoriteIcons = Arrays.asList(R.drawable.icon_favorite_active_light, R.drawable.icon_favorite_active_dark);
        // Either theme's active icon shows that the page has found the item among the user's
        // favourites.
        StandIn.idleUntil(() -> favoriteIcons.contains(shadowOf(favorite.getDrawable()).getCreatedFromResId()));
        favorite.performClick();
        StandIn.idleUntil(() -> !favoriteIcons.contains(shadowOf(favorite.getDrawable()).getCreatedFromResId()));
        // Unfavoriting on the detail page removes the item on the server.
        assertFalse(serverTitles(userId).contains("新型电池充电更快"));
        // The list is checked after the detail page has been destroyed.
        page.pause().stop().destroy();
        assertFalse(titles(activity).contains("新型电池充电更快"));
    }

    /** Counts the ends of sign-ins, which come after the sign-in's own favourites sync. */
    public static final class LoginEnds {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onLoginSuccess(LoginSuccessEvent event) {
            count.incrementAndGet();
        }
    }

    private int sent(String path) {
        // Counts how many times a path appears among the recorded requests.
        return Collections.frequency(server.requests, path);
    }

    @Test
    public void guestFavoritesSavedWhileTheirSyncRunsStayForTheNext() {
        LoginEnds ends = new LoginEnds();
        // Registers on the app bus so the test knows when the sign-in, together with the
        // favourites sync that sign-in runs, has ended.
        AppComponents.getInstance().getBus().register(ends);
        AccountManager.getInstance().doLogin(Robolectric.buildActivity(HomeActivity.class).setup().get());
        StandIn.idleUntil(() -> ends.count.get() == 1);
        // Unregistered straight away so later sign-ins do not reach it.
        AppComponents.getInstance().getBus().unregister(ends);

        long now = System.currentTimeMillis();
        dao.saveFavorite(favorite("n2", "地铁新线路试运行", now));
        AtomicBoolean synced = new AtomicBoolean();
        // The test holds the server's monitor while it waits for the sync's /favorite/add to be
        // recorded, then saves n3 in that gap before releasing. The sync must remove only the rows
        // it sent, so n2 goes and n3, saved mid-sync, stays.
        synchronized (server) {
            int added = sent("/favorite/add");
            // Running on the io scheduler leaves the test thread free to save n3 while the sync is
            // in progress.
            new FavoritePresenter().syncFavorites().subscribeOn(Schedulers.io()).subscribe(done -> synced.set(true));
            StandIn.idleUntil(() -> sent("/favorite/add") > added);
            dao.saveFavorite(favorite("n3", "新型电池充电更快", now + 1));
        }
        StandIn.idleUntil(synced::get);
        assertFalse(dao.isFavorite("n2"));
        assertTrue(dao.isFavorite("n3"));
    }

    /** Signs in with no favourites on the server but the given items. */
    private String logInWith(HomeActivity home, String... itemIds) {
        AccountManager.getInstance().doLogin(home);
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        String userId = AccountManager.getInstance().getUserId();
        synchronized (server) {
            // The user's server favourites are emptied under the server lock, so only itemIds
            // remain after the add below.
            server.favorites.put(userId, new ArrayList<>());
        }
        FavoritePresenter.addFavorites(Arrays.asList(itemIds)).toBlocking().single();
        return userId;
    }

    @Test
    public void aFirstFavoriteWhoseTimeIsNoNumberIsListedWithoutADate() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String userId = logInWith(home, "n1");
        synchronized (server) {
            // The stored time becomes a string that is not a number.
            server.favorites.get(userId).get(0).addProperty("time", "昨天");
        }
        MyCollectActivity activity = openFavorites(home);
        StandIn.idleUntil(() -> titles(activity).equals(serverTitles(userId)));
        // The row is still listed, with its date view GONE.
        assertEquals(View.GONE, rows(activity).get(0).findViewById(R.id.collect_list_item_date).getVisibility());
        synchronized (server) {
            server.favorites.get(userId).clear();
        }
    }

    @Test
    public void theSameDayOfAnEarlierYearGetsADateOfItsOwn() {
        Calendar day = Calendar.getInstance();
        // A fixed day at noon in January, and the second row is the same day one year earlier.
        day.set(2025, Calendar.JANUARY, 15, 12, 0, 0);
        dao.saveFavorite(favorite("g1", "今年", day.getTimeInMillis()));
        day.add(Calendar.YEAR, -1);
        dao.saveFavorite(favorite("g0", "去年", day.getTimeInMillis()));
        MyCollectActivity activity = openFavorites(Robolectric.buildActivity(HomeActivity.class).setup().get());
        StandIn.idleUntil(() -> titles(activity).equals(Arrays.asList("今年", "去年")));
        TextView date = (TextView) rows(activity).get(1).findViewById(R.id.collect_list_item_date);
        // The older row shows a full year-month-day date, because its year differs from that of
        // the first row.
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals("2024-01-15", date.getText().toString());
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns an empty string when no toast has shown, so a wait can poll before any toast
        // appears.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.wait_dialog_toast_title)).getText().toString();
    }

    @Test
    public void deletingEveryFavoriteHidesTheEditControlsThoughTheReloadFails() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String userId = logInWith(home, "n1");
        MyCollectActivity activity = openFavorites(home);
        StandIn.idleUntil(() -> titles(activity).size() == 1);

        ServiceFactory online;
        // Holding the server's monitor keeps the delete from completing until the app is offline,
        // so the reload that follows the delete fails.
        synchronized (server) {
            int deletes = sent("/favorite/delete");
            deleteRow(activity, 0);
            StandIn.idleUntil(() -> sent("/favorite/delete") > deletes);
            online = StandIn.goOffline();
        }
        try {
            // The error view shows once the failed reload has landed.
            StandIn.idleUntil(() -> activity.getStatusView().getErrorView().isShown());
        } finally {
            // Going back online in finally means a failed wait does not leave later tests offline.
            StandIn.goOnline(online);
        }
        // The delete itself still reached the server.
        assertTrue(serverTitles(userId).isEmpty());
        // With no rows left, the edit button and the delete bar are hidden even though the reload
        // failed.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_right_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_mycollect_delete_content).getVisibility());
    }

    @Test
    public void aDeleteThatFailsSaysSo() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String userId = logInWith(home, "n1");
        MyCollectActivity activity = openFavorites(home);
        StandIn.idleUntil(() -> titles(activity).size() == 1);

        // Reset so that an older toast cannot satisfy the wait.
        ShadowToast.reset();
        ServiceFactory online = StandIn.goOffline();
        try {
            deleteRow(activity, 0);
            // The network error string shows as the latest toast.
            StandIn.idleUntil(() -> toastText().equals(activity.getString(R.string.error_string_retrofit_network)));
        } finally {
            StandIn.goOnline(online);
        }
        // The failed delete left the item on the server.
        assertEquals(1, serverTitles(userId).size());
    }

    @Test
    public void aRefreshThatFindsNoFavoritesEmptiesTheList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String userId = logInWith(home, "n1");
        MyCollectActivity activity = openFavorites(home);
        StandIn.idleUntil(() -> titles(activity).size() == 1);

        synchronized (server) {
            // The server list is emptied under its lock, so the refresh that follows finds no
            // favourites.
            server.favorites.get(userId).clear();
        }
        ((PullToRefreshListView) activity.findViewById(R.id.ptrl_my_collect)).setRefreshing();
        // The empty view shows, and the row that was listed before is gone.
        StandIn.idleUntil(() -> activity.getStatusView().getEmptyView().isShown());
        assertTrue(titles(activity).isEmpty());
    }
}
