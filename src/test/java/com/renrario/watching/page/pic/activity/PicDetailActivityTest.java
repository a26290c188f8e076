/*
 * Robolectric tests for the picture gallery detail screen, run against the ApiServer from
 * StandIn.server(). open builds a PicDetailActivity from an intent carrying pic_id and waits for
 * newsDetail, returning the controller so tests can also drive pause, stop and destroy. Tests
 * cover the picture pager and related-items grid, favorites kept in FavoriteDao for guests and on
 * the server for logged-in users, the share panel's cells, error and finish paths, and a database
 * failure. Server and local store state persist between steps, so several tests first bring an
 * item to a known favorite state.
 */
package com.renrario.watching.page.pic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.cache.DbHelper;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.model.Favorite;
import com.renrario.watching.page.login.LoginActivity;
import com.renrario.watching.page.mine.collect.activity.MyCollectActivity;
import com.renrario.watching.sharesdk.ShareClickListener;
import com.renrario.watching.view.widget.HackyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PicDetailActivityTest {

    /**
     * Server state set in setUp; tests read its items and favorites maps and put items under its
     * monitor.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /**
     * Returns the controller rather than the activity so callers can run later lifecycle steps, as
     * the favorites-list test does with destroy.
     */
    private static ActivityController<PicDetailActivity> open(String picId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicDetailActivity.class);
        intent.putExtra("pic_id", picId);
        ActivityController<PicDetailActivity> controller = Robolectric.buildActivity(PicDetailActivity.class, intent).setup();
        StandIn.idleUntil(() -> controller.get().newsDetail != null);
        return controller;
    }

    @Test
    public void pagesCaptionsAndRelatedItemsComeFromTheServer() {
        PicDetailActivity activity = open("p1").get();
        HackyViewPager pager = (HackyViewPager) activity.findViewById(R.id.viewpager_pic_detail);
        // The pager holds 4 pages for p1: the three pictures the captions count ("1/3" to "3/3")
        // plus a last page of related items.
        StandIn.idleUntil(() -> pager.getAdapter().getCount() == 4);
        TextView caption = (TextView) activity.findViewById(R.id.tv_pic_description);
        // Captions read index/total, three spaces, then the picture's text.
        assertEquals("1/3   清晨的山谷", caption.getText().toString());

        pager.setCurrentItem(2);
        assertEquals("3/3   傍晚的溪流", caption.getText().toString());

        pager.setCurrentItem(3);
        // The related grid only exists once its page is shown, so the wait precedes the lookup.
        StandIn.idleUntil(() -> activity.findViewById(R.id.gv_relate_pic) != null);
        assertEquals(View.GONE, caption.getVisibility());
        GridView grid = (GridView) activity.findViewById(R.id.gv_relate_pic);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("海边日出", ((TextView) cell.findViewById(R.id.tv_relate_pic_name)).getText().toString());
        // Tapping the one related cell opens another detail screen for p2.
        grid.performItemClick(cell, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p2", next.getStringExtra("pic_id"));
    }

    @Test
    public void guestFavoriteIsKeptInFavoriteDao() {
        // No login here, so a favorite goes to FavoriteDao; it must start unfavorited for p2.
        FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
        PicDetailActivity activity = open("p2").get();
        assertFalse(dao.isFavorite("p2"));

        activity.findViewById(R.id.iv_favorite).performClick();
        StandIn.idleUntil(() -> activity.commentBar.isFavorited());
        assertTrue(dao.isFavorite("p2"));
        // Long.MAX_VALUE as the bound takes every stored favorite; the first must carry p2's
        // title.
        assertEquals("海边日出", dao.listFavoritesBefore(Long.MAX_VALUE).get(0).title);
    }

    @Test
    public void cancellingAFavoriteOpenedFromTheFavoritesListDropsItThere() {
        PicDetailActivity first = open("p2").get();
        // Brings p2 to favorited whatever earlier tests left, since the favorites list must
        // contain it.
        if (!first.commentBar.isFavorited()) {
            first.findViewById(R.id.iv_favorite).performClick();
            StandIn.idleUntil(() -> first.commentBar.isFavorited());
        }
        MyCollectActivity favorites = Robolectric.buildActivity(MyCollectActivity.class).setup().windowFocusChanged(true).get();
        ListView list = (ListView) favorites.findViewById(android.R.id.list);
        StandIn.idleUntil(() -> listedIds(list).contains("p2"));
        int row = listedIds(list).indexOf("p2");
        list.setSelection(row);
        // Scrolls until the row is laid out, then maps its position onto the visible child.
        StandIn.idleUntil(() -> list.getLastVisiblePosition() >= row);
        list.getChildAt(row - list.getFirstVisiblePosition()).performClick();
        Intent next = shadowOf(favorites).getNextStartedActivity();
        assertEquals("p2", next.getStringExtra("pic_id"));

        ActivityController<PicDetailActivity> detail = Robolectric.buildActivity(PicDetailActivity.class, next).setup();
        StandIn.idleUntil(() -> detail.get().newsDetail != null);
        assertTrue(detail.get().commentBar.isFavorited());
        detail.get().findViewById(R.id.iv_favorite).performClick();
        StandIn.idleUntil(() -> !detail.get().commentBar.isFavorited());
        assertFalse(new FavoriteDao(RuntimeEnvironment.getApplication()).isFavorite("p2"));
        // Cancelling leaves the favorites list unchanged while the detail is alive; only
        // destroying the detail drops p2 from it.
        assertTrue(listedIds(list).contains("p2"));
        detail.pause().stop().destroy();
        assertFalse(listedIds(list).contains("p2"));
    }

    /**
     * Skips adapter items that are not Favorite, so other row types do not shift the ids.
     */
    private static List<String> listedIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Favorite) {
                ids.add(((Favorite) item).item_id);
            }
        }
        return ids;
    }

    @Test
    public void loggedInFavoriteGoesToTheServer() {
        // Logs in before opening, so the favorite goes to the server for this user's id.
        AccountManager.getInstance().doLogin(Robolectric.buildActivity(LoginActivity.class).setup().get());
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        String userId = AccountManager.getInstance().getUserId();
        PicDetailActivity activity = open("p1").get();
        assertFalse(activity.commentBar.isFavorited());

        activity.findViewById(R.id.iv_favorite).performClick();
        StandIn.idleUntil(() -> activity.commentBar.isFavorited());
        assertTrue(favoritedOnServer(userId, "p1"));
        // A logged-in favorite is not written to FavoriteDao.
        assertFalse(new FavoriteDao(RuntimeEnvironment.getApplication()).isFavorite("p1"));
        // A second detail opened fresh shows the favorite, so the state comes from the server, not
        // the first activity.
        assertTrue(open("p1").get().commentBar.isFavorited());

        activity.findViewById(R.id.iv_favorite).performClick();
        StandIn.idleUntil(() -> !activity.commentBar.isFavorited());
        assertFalse(favoritedOnServer(userId, "p1"));
    }

    private boolean favoritedOnServer(String userId, String itemId) {
        // A user with no entry in the map counts as having no favorites.
        for (JsonObject favorite : server.favorites.getOrDefault(userId, Collections.emptyList())) {
            if (itemId.equals(favorite.get("item_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sharePanelFavoritesCopiesTheLinkAndClosesOnBack() {
        PicDetailActivity activity = open("p1").get();
        activity.findViewById(R.id.btn_more_menu).performClick();
        assertTrue(activity.oneKeyShare.isShowing());
        ViewGroup cells = (ViewGroup) activity.oneKeyShare.getContentView().findViewById(R.id.grid_layout_share_items);
        // The panel has 7 cells; this test uses cell 6 to favorite and cell 5 to copy the link.
        assertEquals(7, cells.getChildCount());

        cells.getChildAt(6).findViewById(R.id.myshare_select_item_logo).performClick();
        StandIn.idleUntil(() -> activity.commentBar.isFavorited());
        // Once favorited, cell 6's title switches to the cancel text.
        assertEquals(activity.getString(R.string.news_detail_setting_collect_cancel),
                ((TextView) cells.getChildAt(6).findViewById(R.id.myshare_select_item_title)).getText().toString());

        cells.getChildAt(5).findViewById(R.id.myshare_select_item_logo).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's base url plus /share/ and the item id.
        assertEquals(server.url() + "/share/p1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Back closes the panel without finishing the activity; the favorite made from the panel
        // is then cancelled from the bar.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StandIn.idleUntil(() -> !activity.oneKeyShare.isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_favorite).performClick();
        StandIn.idleUntil(() -> !activity.commentBar.isFavorited());
        assertFalse(new FavoriteDao(RuntimeEnvironment.getApplication()).isFavorite("p1"));
    }

    @Test
    public void weiboShareFromThePanelEndsItsProgressAndWechatNeedsItsClient() throws InterruptedException {
        PicDetailActivity activity = open("p1").get();
        activity.findViewById(R.id.btn_more_menu).performClick();
        ViewGroup cells = (ViewGroup) activity.oneKeyShare.getContentView().findViewById(R.id.grid_layout_share_items);

        Thread.sleep(1000); // share buttons ignore a tap within a second of the last one
        cells.getChildAt(1).findViewById(R.id.myshare_select_item_logo).performClick();
        // Cell 1 with its client missing only toasts the install text and leaves the panel open.
        StandIn.idleUntil(() -> "请安装微信客户端".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.oneKeyShare.isShowing());

        Thread.sleep(1000); // again for the next one
        cells.getChildAt(0).findViewById(R.id.myshare_select_item_logo).performClick();
        // Cell 0 shows a progress dialog; it and the panel must both close, followed by the
        // success toast.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        StandIn.idleUntil(() -> !progress.isShowing() && !activity.oneKeyShare.isShowing());
        assertEquals(activity.getString(R.string.share_lib_share_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownItemShowsTheErrorViewAndNoIdFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicDetailActivity.class);
        intent.putExtra("pic_id", "missing");
        PicDetailActivity activity = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get();
        // An id the server does not know ends in the error view with the more-menu button hidden.
        StandIn.idleUntil(() -> activity.getStatusView().getErrorView().isShown());
        assertEquals(View.GONE, activity.moreMenuButton.getVisibility());

        Intent none = new Intent(RuntimeEnvironment.getApplication(), PicDetailActivity.class);
        // With no pic_id at all, the activity finishes during setup.
        ActivityController<PicDetailActivity> finished = Robolectric.buildActivity(PicDetailActivity.class, none).setup();
        assertTrue(finished.get().isFinishing());
        finished.destroy();
    }

    @Test
    public void aGalleryWithNoPicturesSharesToWeibo() {
        JsonObject item = server.items.get("p2").deepCopy();
        String picId = "bare" + System.nanoTime();
        item.addProperty("item_id", picId);
        // of a type of its own, so no other gallery lists it
        item.addProperty("type_name", picId);
        // An empty content array gives a gallery with no pictures.
        item.add("content", new JsonArray());
        synchronized (server) {
            server.items.put(picId, item);
        }
        PicDetailActivity activity = open(picId).get();
        activity.findViewById(R.id.btn_more_menu).performClick();
        ViewGroup cells = (ViewGroup) activity.oneKeyShare.getContentView().findViewById(R.id.grid_layout_share_items);

        // Zeroing the share listener's last click time lets the tap through without the one-second
        // sleep.
        ReflectionHelpers.setStaticField(ShareClickListener.class, "lastClickTime", 0L);
        cells.getChildAt(0).findViewById(R.id.myshare_select_item_logo).performClick();
        StandIn.idleUntil(() -> !activity.oneKeyShare.isShowing());
        assertEquals(activity.getString(R.string.share_lib_share_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestFavoriteThatTheDeviceFailsToKeepSaysSo() {
        SQLiteDatabase db = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // the store fails as a full or broken disk makes it fail
        db.execSQL("DROP TABLE tbl_collect");
        try {
            PicDetailActivity activity = open("p2").get();
            activity.findViewById(R.id.iv_favorite).performClick();
            // favoriteInProgress turning false marks the failed write as finished before the toast
            // and bar are checked.
            StandIn.idleUntil(() -> !activity.favoriteInProgress);
            assertEquals(activity.getString(R.string.favorite_fail), ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.wait_dialog_toast_title)).getText().toString());
            assertFalse(activity.commentBar.isFavorited());
        } finally {
            // Runs DbHelper's onCreate on the same database to rebuild the schema, so later tests
            // can store favorites.
            DbHelper.getInstance(RuntimeEnvironment.getApplication()).onCreate(
                    DbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase());
        }
    }
}
