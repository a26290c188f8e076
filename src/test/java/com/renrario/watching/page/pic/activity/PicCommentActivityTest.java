/*
 * Robolectric tests for the picture comment screen, driven through the gallery detail screen that
 * opens it and checked against the in-memory ApiServer that StandIn.server() hands back. Helpers
 * log in, open a PicDetailActivity for an item id, and replay the intent its comment icon starts
 * into a PicCommentActivity. Tests then act on views and compare the adapter's comment ids with
 * the server's comments map, in order. Waits go through StandIn.idleUntil with a condition, so
 * asynchronous loads and requests have finished before each assertion. Login state carries between
 * steps, so logIn must come before opening screens that depend on it.
 */
package com.renrario.watching.page.pic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.http.ServiceFactory;
import com.renrario.watching.model.Comment;
import com.renrario.watching.page.login.LoginActivity;
import com.renrario.watching.presenter.CommentPresenter;
import com.renrario.watching.view.widget.NewsCommentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PicCommentActivityTest {

    /**
     * Server state set in setUp; tests read and write its comments and items maps directly and
     * hold its monitor while iterating or putting.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /**
     * Builds a LoginActivity only to pass to doLogin, then blocks until isUserLogin is true, so
     * getUserId is set for the assertions that follow.
     */
    private static void logIn() {
        AccountManager.getInstance().doLogin(Robolectric.buildActivity(LoginActivity.class).setup().get());
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
    }

    /**
     * Waits for newsDetail to be non-null so commentBar and the comment icon belong to a loaded
     * item before any click.
     */
    private static PicDetailActivity openDetail(String picId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicDetailActivity.class);
        intent.putExtra("pic_id", picId);
        PicDetailActivity activity = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get();
        StandIn.idleUntil(() -> activity.newsDetail != null);
        return activity;
    }

    /** Opens the comment list the way the detail's comment icon does. */
    private static PicCommentActivity openComments(PicDetailActivity detail) {
        detail.findViewById(R.id.iv_comment).performClick();
        // The comment icon starts an activity rather than showing it, so the started intent is
        // taken from the detail's shadow and built into a real PicCommentActivity.
        Intent started = shadowOf(detail).getNextStartedActivity();
        PicCommentActivity activity = Robolectric.buildActivity(PicCommentActivity.class, started).setup().get();
        // Either outcome of the first load ends the wait: at least one row, or the empty view
        // shown for an item with no comments.
        StandIn.idleUntil(() -> !activity.adapter.getList().isEmpty() || activity.getStatusView().getEmptyView().isShown());
        return activity;
    }

    /**
     * Collects ids of the server's comments for one item, inserting each at index 0 so the result
     * runs opposite to the map's iteration order; tests compare it with the adapter's order.
     */
    private List<String> serverComments(String itemId) {
        List<String> ids = new ArrayList<>();
        synchronized (server) {
            for (JsonObject comment : server.comments.values()) {
                if (itemId.equals(comment.get("item_id").getAsString())) {
                    ids.add(0, comment.get("comment_id").getAsString());
                }
            }
        }
        return ids;
    }

    /**
     * Adapter rows as comment ids in displayed order; every row must be a Comment or the cast
     * fails.
     */
    private static List<String> listed(PicCommentActivity activity) {
        List<String> ids = new ArrayList<>();
        for (Object comment : activity.adapter.getList()) {
            ids.add(((Comment) comment).comment_id);
        }
        return ids;
    }

    @Test
    public void loggedInUserSendsACommentThatIsListedAndStored() {
        logIn();
        PicDetailActivity detail = openDetail("p1");
        PicCommentActivity activity = openComments(detail);

        activity.findViewById(R.id.tv_comment_input).performClick();
        assertTrue(activity.inputPopup.isShowing());
        // nanoTime makes the text unique, so the content check matches this run's comment and not
        // one left by another test.
        String text = "山谷真美 " + System.nanoTime();
        ((EditText) activity.inputPopup.getContentView().findViewById(R.id.sendcomment_pop_edit)).setText(text);
        activity.inputPopup.getContentView().findViewById(R.id.tv_sendcomment_pop_send).performClick();
        StandIn.idleUntil(() -> !activity.inputPopup.isShowing());

        // The first id from serverComments is the last p1 comment in map order, the one this send
        // stored.
        String id = serverComments("p1").get(0);
        assertEquals(text, server.comments.get(id).get("content").getAsString());
        assertEquals(AccountManager.getInstance().getUserId(), server.comments.get(id).get("user_id").getAsString());
        // Waits until the list matches the server exactly before reading row 0, which must then be
        // the new comment.
        StandIn.idleUntil(() -> listed(activity).equals(serverComments("p1")));
        assertEquals(text, ((Comment) activity.adapter.getList().get(0)).content);
        // the list's reload tells the gallery's comment bar the new count
        StandIn.idleUntil(() -> badge(detail).equals(String.valueOf(serverComments("p1").size())));
    }

    /** The count the comment bar shows; empty while it has shown none. */
    private static String badge(PicDetailActivity detail) {
        try {
            // getCommentCount throws NumberFormatException while the bar shows no number;
            // returning "" lets the idleUntil conditions compare strings instead of failing.
            return String.valueOf(detail.commentBar.getCommentCount());
        } catch (NumberFormatException e) {
            return "";
        }
    }

    @Test
    public void loggedOutUserIsAskedToLogInInsteadOfWriting() {
        PicDetailActivity detail = openDetail("p1");
        // Logged out, the detail's input shows the login prompt and starts no activity.
        detail.findViewById(R.id.tv_comment_input).performClick();
        assertPrompt();
        assertNull(shadowOf(detail).getNextStartedActivity());

        PicCommentActivity activity = openComments(detail);
        activity.findViewById(R.id.tv_comment_input).performClick();
        // The popup is never created while logged out; the click only raises the prompt.
        assertNull(activity.inputPopup);
        Dialog prompt = assertPrompt();
        // Confirming the prompt logs in, which the next wait checks.
        prompt.findViewById(R.id.btn_dialog_confirm).performClick();
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());

        detail.findViewById(R.id.tv_comment_input).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals("p1", started.getStringExtra("pic_id"));
        // After login the same input opens the comment screen with is_keyboard_show set to true.
        assertTrue(started.getBooleanExtra("is_keyboard_show", false));
        PicCommentActivity writing = Robolectric.buildActivity(PicCommentActivity.class, started).setup()
                .windowFocusChanged(true).get();
        StandIn.idleUntil(() -> writing.inputPopup != null && writing.inputPopup.isShowing());
    }

    /**
     * Takes the latest dialog, checks it shows the send_comment_login_title text, and returns it
     * so the caller can press confirm.
     */
    private static Dialog assertPrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send_comment_login_title),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        return dialog;
    }

    @Test
    public void ownCommentIsLikedAndDeletedAfterConfirming() {
        logIn();
        // A second comment of this user is added first, so the list keeps a row after the delete.
        CommentPresenter.addComment("p2", "日出 " + System.nanoTime()).toBlocking().first();
        Comment mine = CommentPresenter.addComment("p2", "红叶 " + System.nanoTime()).toBlocking().first().data;
        PicDetailActivity detail = openDetail("p2");
        // Count read before opening the list; the delete must later bring the bar to count - 1.
        int count = detail.commentBar.getCommentCount();
        PicCommentActivity activity = openComments(detail);
        NewsCommentView row = row(activity, mine.comment_id);

        row.findViewById(R.id.iv_like).performClick();
        StandIn.idleUntil(() -> server.comments.get(mine.comment_id).getAsJsonArray("likers").size() == 1);
        assertEquals(AccountManager.getInstance().getUserId(),
                server.comments.get(mine.comment_id).getAsJsonArray("likers").get(0).getAsString());

        row.findViewById(R.id.tv_comment_delete).performClick();
        // The delete tap alone removes nothing on the server; only the dialog's confirm does.
        assertTrue(server.comments.containsKey(mine.comment_id));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        StandIn.idleUntil(() -> !server.comments.containsKey(mine.comment_id));
        assertFalse(listed(activity).contains(mine.comment_id));
        StandIn.idleUntil(() -> detail.commentBar.getCommentCount() == count - 1);
    }

    /**
     * ListView keeps children only for visible rows, so it scrolls to the row and maps the
     * position onto a child: position 12 with first visible 9 gives child 3. An id not listed
     * gives position -1.
     */
    private static NewsCommentView row(PicCommentActivity activity, String commentId) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int position = listed(activity).indexOf(commentId);
        list.setSelection(position);
        StandIn.idleUntil(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
        return (NewsCommentView) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void deletingTheOnlyCommentClearsTheCountOfTheGalleryStoppedBehind() {
        logIn();
        // A copy of p2 under a fresh id, so this test owns the only comment the item has.
        JsonObject item = server.items.get("p2").deepCopy();
        String picId = "solo" + System.nanoTime();
        item.addProperty("item_id", picId);
        // of a type and channel of its own, so no other gallery or feed lists it
        item.addProperty("type_name", picId);
        item.addProperty("channel_id", 0);
        synchronized (server) {
            server.items.put(picId, item);
        }
        Comment only = CommentPresenter.addComment(picId, "唯一 " + System.nanoTime()).toBlocking().first().data;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicDetailActivity.class).putExtra("pic_id", picId);
        ActivityController<PicDetailActivity> gallery = Robolectric.buildActivity(PicDetailActivity.class, intent).setup();
        PicDetailActivity detail = gallery.get();
        // The badge must show "1" before the list opens, so the later change is seen as the count
        // going away.
        StandIn.idleUntil(() -> badge(detail).equals("1"));
        PicCommentActivity activity = openComments(detail);
        // a phone makes a stopped activity's window invisible
        gallery.pause().stop();
        detail.getWindow().getDecorView().setVisibility(View.INVISIBLE);

        row(activity, only.comment_id).findViewById(R.id.tv_comment_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        StandIn.idleUntil(() -> activity.getStatusView().getEmptyView().isShown());
        // The sibling at index 1 in the comment icon's parent, which the test name takes as the
        // count, must be GONE once the last comment is gone.
        assertEquals(View.GONE, ((ViewGroup) detail.findViewById(R.id.iv_comment).getParent()).getChildAt(1).getVisibility());
    }

    @Test
    public void pullDownRefreshesAndTheEndOfTheListLoadsMore() {
        logIn();
        // Tops the item up to at least 12 comments so the list holds more than one page; nothing
        // is added if it already has 12.
        for (int i = serverComments("p2").size(); i < 12; i++) {
            CommentPresenter.addComment("p2", "日出 " + i).toBlocking().first();
        }
        PicCommentActivity activity = openComments(openDetail("p2"));
        // The first load shows only the 10 newest, in server order.
        assertEquals(serverComments("p2").subList(0, 10), listed(activity));

        String newest = CommentPresenter.addComment("p2", "又一条 " + System.nanoTime()).toBlocking().first().data.comment_id;
        View pull = activity.findViewById(R.id.ptrl_comment_pic_detail);
        // Pulls down from y 50 to 600 on the refresh layout; the refreshed list must start with
        // the comment added after opening.
        drag(pull, 50, 600);
        StandIn.idleUntil(() -> listed(activity).get(0).equals(newest));
        // A refresh keeps one page of 10 rather than growing the list.
        assertEquals(serverComments("p2").subList(0, 10), listed(activity));

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Drags up from near the bottom until a next page arrives, at most 10 times, so a load
        // that never comes ends the loop instead of hanging.
        for (int i = 0; i < 10 && listed(activity).size() == 10; i++) {
            drag(list, list.getHeight() - 20, 20);
            StandIn.idleUntil(() -> true);
        }
        StandIn.idleUntil(() -> listed(activity).size() == serverComments("p2").size());
        assertEquals(serverComments("p2"), listed(activity));
        // Equal set and list sizes mean loading more appended no id twice.
        assertEquals(listed(activity).size(), new HashSet<>(listed(activity)).size());
    }

    /** A finger pulling from fromY to toY, in steps. */
    private static void drag(View view, float fromY, float toY) {
        // DOWN at fromY, ten MOVE events 10 ms apart moving in even steps, then UP at 200 ms; from
        // 50 to 600 the moves land at 105, 160 and so on up to 600, all at x 100.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void weiboIconShowsWhetherTheCommentGoesToWeibo() {
        logIn();
        PicCommentActivity activity = openComments(openDetail("p1"));
        activity.findViewById(R.id.tv_comment_input).performClick();
        ImageView icon = (ImageView) activity.inputPopup.getContentView().findViewById(R.id.sendcomment_pop_weibo_select);
        // The popup starts with the not-synchronized drawable; each click on the icon toggles it.
        assertEquals(R.drawable.comment_not_sychronized_weibo_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        assertEquals(R.drawable.comment_sychronized_weibo_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the "on" picture is the coloured one, the "off" one grey
        int on = ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(20, 20);
        assertTrue(Color.red(on) > Color.green(on) + 100);

        icon.performClick();
        assertEquals(R.drawable.comment_not_sychronized_weibo_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        int off = ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(20, 20);
        assertEquals(Color.red(off), Color.green(off));
    }

    /** Runs the step with the API out of reach, as with the network down. */
    private static void offline(Runnable step) {
        // goOffline returns the client that goOnline needs; restoring it in finally keeps later
        // tests online even when an assertion inside the step fails.
        ServiceFactory client = StandIn.goOffline();
        try {
            step.run();
        } finally {
            StandIn.goOnline(client);
        }
    }

    private static String toastText() {
        // The toast uses a custom view, so its text is read from that view's title TextView rather
        // than from the toast's own text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wait_dialog_toast_title)).getText().toString();
    }

    @Test
    public void aLikeOrDeleteThatFailsIsUndoneAndSaysSo() {
        logIn();
        Comment mine = CommentPresenter.addComment("p2", "晨光 " + System.nanoTime()).toBlocking().first().data;
        PicCommentActivity activity = openComments(openDetail("p2"));
        // Holds the adapter's own Comment object so the like's undo can be seen on it.
        Comment listedComment = (Comment) activity.adapter.getList().get(listed(activity).indexOf(mine.comment_id));
        String network = activity.getString(R.string.error_string_retrofit_network);

        offline(() -> {
            row(activity, mine.comment_id).findViewById(R.id.iv_like).performClick();
            StandIn.idleUntil(() -> !listedComment.isLiked());
            assertEquals(network, toastText());

            // Cleared so the next toastText can only come from the failed delete.
            ShadowToast.reset();
            int position = listed(activity).indexOf(mine.comment_id);
            row(activity, mine.comment_id).findViewById(R.id.tv_comment_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
            // The row leaves the list right after confirming, before the request fails; the next
            // wait sees it come back at the same position.
            assertFalse(listed(activity).contains(mine.comment_id));
            StandIn.idleUntil(() -> listed(activity).contains(mine.comment_id));
            assertEquals(position, listed(activity).indexOf(mine.comment_id));
            assertEquals(network, toastText());
        });
        // Neither the like nor the delete reached the server, so the comment remains there with no
        // likers.
        assertTrue(server.comments.containsKey(mine.comment_id));
        assertEquals(0, server.comments.get(mine.comment_id).getAsJsonArray("likers").size());
    }
}
