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

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.model.Favorite;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.presenter.FavoritePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        StandIn.idleUntil(() -> home.findViewById(R.id.ll_favorite) != null);
        home.findViewById(R.id.ll_favorite).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        return activity;
    }

    private static List<View> rows(MyCollectActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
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
        for (JsonObject favorite : server.favorites.get(userId)) {
            titles.add(favorite.get("title").getAsString());
        }
        return titles;
    }

    /** Edit mode, the row's check box, then delete. */
    private static void deleteRow(MyCollectActivity activity, int index) {
        activity.findViewById(R.id.tv_right_button).performClick();
        rows(activity).get(index).findViewById(R.id.collect_item_detele).performClick();
        activity.findViewById(R.id.mycollect_delete).performClick();
    }

    private static Favorite favorite(String itemId, String title, long time) {
        Favorite favorite = new Favorite();
        favorite.item_id = itemId;
        favorite.title = title;
        favorite.type_name = "news";
        favorite.time = String.valueOf(time);
        favorite.status = 2;
        return favorite;
    }

    @Test
    public void favoritesOfTheUserAreListedAndDeletedInEditMode() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AccountManager.getInstance().doLogin(home);
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        String userId = AccountManager.getInstance().getUserId();
        FavoritePresenter.addFavorites(Arrays.asList("n1", "p1")).toBlocking().single();

        MyCollectActivity activity = openFavorites(home);
        StandIn.idleUntil(() -> titles(activity).equals(serverTitles(userId)));
        assertTrue(titles(activity).containsAll(Arrays.asList("秋天的山谷", "城市公园今年新增三处绿地")));

        deleteRow(activity, titles(activity).indexOf("秋天的山谷"));
        StandIn.idleUntil(() -> !serverTitles(userId).contains("秋天的山谷"));
        StandIn.idleUntil(() -> titles(activity).equals(serverTitles(userId)));
        assertTrue(titles(activity).contains("城市公园今年新增三处绿地"));
    }

    @Test
    public void guestFavoritesComeFromTheDeviceTenAPageRefreshAndAreDeletedThere() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            dao.saveFavorite(favorite("g" + i, "收藏" + i, now - 100000 + i * 1000));
        }
        MyCollectActivity activity = openFavorites(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_unlogin_tips).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_cancel).performClick();

        StandIn.idleUntil(() -> titles(activity).size() == 10);
        assertEquals("收藏11", titles(activity).get(0));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StandIn.idleUntil(() -> titles(activity).size() == 12);
        assertEquals("收藏0", titles(activity).get(11));

        deleteRow(activity, 0);
        StandIn.idleUntil(() -> titles(activity).size() == 11);
        assertFalse(dao.isFavorite("g11"));
        assertEquals("收藏10", titles(activity).get(0));

        dao.saveFavorite(favorite("g12", "收藏12", now));
        ((PullToRefreshListView) activity.findViewById(R.id.ptrl_my_collect)).setRefreshing();
        StandIn.idleUntil(() -> titles(activity).get(0).equals("收藏12"));
    }

    @Test
    public void loginFromTheTipTakesGuestFavoritesToTheServer() {
        dao.saveFavorite(favorite("n2", "地铁新线路试运行", System.currentTimeMillis()));
        MyCollectActivity activity = openFavorites(Robolectric.buildActivity(HomeActivity.class).setup().get());
        StandIn.idleUntil(() -> titles(activity).equals(Arrays.asList("地铁新线路试运行")));

        int asked = server.requests.size();
        activity.findViewById(R.id.tv_login_immediately).performClick();
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        String userId = AccountManager.getInstance().getUserId();
        StandIn.idleUntil(() -> server.requests.subList(asked, server.requests.size()).contains("/favorite/list")
                && titles(activity).equals(serverTitles(userId)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_unlogin_tips).getVisibility());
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

        rows(activity).get(titles(activity).indexOf("新型电池充电更快")).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<NewsDetailActivity> page = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        ImageView favorite = (ImageView) page.get().findViewById(R.id.iv_favorite);
        List<Integer> favoriteIcons = Arrays.asList(R.drawable.icon_favorite_active_light, R.drawable.icon_favorite_active_dark);
        StandIn.idleUntil(() -> favoriteIcons.contains(shadowOf(favorite.getDrawable()).getCreatedFromResId()));
        favorite.performClick();
        StandIn.idleUntil(() -> !favoriteIcons.contains(shadowOf(favorite.getDrawable()).getCreatedFromResId()));
        assertFalse(serverTitles(userId).contains("新型电池充电更快"));
        page.pause().stop().destroy();
        assertFalse(titles(activity).contains("新型电池充电更快"));
    }
}
