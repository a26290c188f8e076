/*
 * Robolectric tests of NewsDetailActivity and PhotoBrowserActivity against the server from
 * StandIn. A plain host Activity is the caller for every start method, so the started intent can
 * be taken from its shadow. The open helper then replays what the WebView would report, which
 * loads related news and then comments. Tests seed and read the server's items, comments,
 * favorites and request log directly, writing under a lock on server. Adapter rows run: share row,
 * one related-news row when any exist, comment title, then comments newest first. Tests that swap
 * RxJavaHooks schedulers or go offline restore them in finally.
 */
package com.renrario.watching.page.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.cache.FavoriteDao;
import com.renrario.watching.http.ServiceFactory;
import com.renrario.watching.model.Comment;
import com.renrario.watching.model.Image;
import com.renrario.watching.page.news.view.NewsDetailCommentTitleView;
import com.renrario.watching.page.news.view.RelatedNewsView;
import com.renrario.watching.view.widget.NewsCommentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    /**
     * The handle gives direct access to the server's maps and request log, so tests can seed data
     * and check what the app sent.
     */
    private ApiServer server;
    /**
     * A fresh Activity is created per test, so getNextStartedActivity on its shadow returns only
     * intents from that test.
     */
    private Activity host;

    @Before
    public void setUp() {
        server = StandIn.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void logIn() {
        // doLogin finishes asynchronously, so login is awaited before a test uses the account.
        AccountManager.getInstance().doLogin(host);
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
    }

    /**
     * Opens the item the way a list does, then does the WebView's part: the page reports it has
     * loaded, which starts related news and then comments.
     */
    private NewsDetailActivity open(String itemId) {
        NewsDetailActivity.start(host, "推荐", itemId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // The article data must have arrived before the fake progress report, or the load step it
        // starts would have nothing to follow.
        StandIn.idleUntil(() -> activity.newsDetail != null);
        // A progress of 100 is what a real WebView reports when the page is done, and it starts
        // the related news request and then comments.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        StandIn.idleUntil(() -> activity.commentsLoaded);
        return activity;
    }

    /** A news item of a type of its own, so the server finds no related news for it. */
    private String soloItem() {
        // A deep copy of n3 keeps n3's title and content while the maps stay separate. A unique
        // type_name leaves no other item to count as related news.
        JsonObject item = server.items.get("n3").deepCopy();
        String itemId = "solo" + System.nanoTime();
        item.addProperty("item_id", itemId);
        item.addProperty("type_name", itemId);
        item.addProperty("channel_id", 0);
        // The server thread may read items at the same time, so writes take the same lock as the
        // server.
        synchronized (server) {
            server.items.put(itemId, item);
        }
        return itemId;
    }

    /** A comment from another reader, stored as /comment/add stores one. */
    private String seedComment(String itemId, String content) {
        JsonObject comment = new JsonObject();
        // Ids and times come from the clock, so comments seeded one after another sort
        // later-first. In withoutRelatedNewsCommentsStartRightAfterTheTitle the second seeded
        // comment is shown above the first.
        String commentId = "sc" + System.nanoTime();
        comment.addProperty("comment_id", commentId);
        comment.addProperty("item_id", itemId);
        comment.addProperty("content", content);
        comment.addProperty("vip", 0);
        comment.addProperty("time", System.currentTimeMillis());
        comment.addProperty("user_id", "reader");
        comment.addProperty("user_name", "读者");
        // An empty likers array matches what the like assertions later count.
        comment.add("likers", new JsonArray());
        synchronized (server) {
            server.comments.put(commentId, comment);
        }
        return commentId;
    }

    /**
     * Asking the adapter for a view with a null convertView builds the row directly, so no list
     * layout is needed.
     */
    private static View row(NewsDetailActivity activity, int position) {
        return activity.contentAdapter.getView(position, null, activity.listView);
    }

    private static String commentText(View row) {
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    /** A finger tap, which a view that is not clickable ignores. */
    private static void touch(View view) {
        // Sends a down and an up at the same point 50 ms apart. Because this goes through
        // dispatchTouchEvent rather than performClick, the click follows the touch path, and the
        // final idle runs whatever that path posted to the main looper.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        StandIn.idleUntil(() -> true);
    }

    /**
     * Counts only exact path matches. The request log is shared across tests, so callers compare
     * counts taken before and after an action.
     */
    private static int count(List<String> requests, String path) {
        int n = 0;
        for (String request : requests) {
            n += request.equals(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void newsPageShowsArticleThenRelatedNewsAndComments() {
        String commentId = seedComment("n1", "绿地越多越好");
        NewsDetailActivity activity = open("n1");

        // The page HTML is what the activity passed to loadDataWithBaseURL. It must hold the
        // item's title, its text and a link to the first image with index 0.
        String html = shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("城市公园今年新增三处绿地"));
        assertTrue(html.contains("今年城市公园新增三处绿地，总面积超过十公顷。"));
        assertTrue(html.contains("href=\"zaikan_image/index=0\""));
        RelatedNewsView related = (RelatedNewsView) row(activity, 1);
        assertEquals("地铁新线路试运行", ((TextView) related.findViewById(R.id.tv_news_title)).getText().toString());
        assertTrue(row(activity, 2) instanceof NewsDetailCommentTitleView);
        assertEquals("绿地越多越好", commentText(row(activity, 3)));
        assertEquals(commentId, activity.contentAdapter.getComments().get(0).comment_id);
        // The 3 are the share row, one related-news row and the comment title row.
        assertEquals(3 + activity.contentAdapter.getComments().size(), activity.contentAdapter.getCount());
    }

    @Test
    public void loggedInUserPostsLikesAndDeletesAComment() {
        logIn();
        String userId = AccountManager.getInstance().getUserId();
        NewsDetailActivity activity = open("n2");
        String content = "我的评论" + System.nanoTime();

        // When logged in, tapping the comment input opens inputPopup instead of asking to log in.
        activity.findViewById(R.id.tv_comment_input).performClick();
        assertTrue(activity.inputPopup.isShowing());
        View popup = activity.inputPopup.getContentView();
        ((TextView) popup.findViewById(R.id.sendcomment_pop_edit)).setText(content);
        touch(popup.findViewById(R.id.tv_sendcomment_pop_send));
        // The new comment is awaited at the head of the adapter's list, since comments are shown
        // newest first.
        StandIn.idleUntil(() -> !activity.contentAdapter.getComments().isEmpty()
                && content.equals(activity.contentAdapter.getComments().get(0).content));
        String commentId = activity.contentAdapter.getComments().get(0).comment_id;
        assertEquals(content, server.comments.get(commentId).get("content").getAsString());
        assertEquals(userId, server.comments.get(commentId).get("user_id").getAsString());
        assertFalse(activity.inputPopup.isShowing());

        NewsCommentView mine = (NewsCommentView) row(activity, 3);
        assertEquals(content, commentText(mine));
        // The like on the user's own comment must reach the server as that user's id in likers.
        mine.findViewById(R.id.iv_like).performClick();
        StandIn.idleUntil(() -> server.comments.get(commentId).getAsJsonArray("likers").size() == 1);
        assertEquals(userId, server.comments.get(commentId).getAsJsonArray("likers").get(0).getAsString());

        mine.findViewById(R.id.tv_comment_delete).performClick();
        // Delete asks for confirmation first, and only the confirm button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        StandIn.idleUntil(() -> !server.comments.containsKey(commentId));
        // After the server drops the comment, the adapter may be empty or may start with another
        // comment. Either case shows the deleted one is gone from the top.
        StandIn.idleUntil(() -> activity.contentAdapter.getComments().isEmpty()
                || !commentId.equals(activity.contentAdapter.getComments().get(0).comment_id));
    }

    @Test
    public void emptyCommentIsNotSent() {
        logIn();
        NewsDetailActivity activity = open("n2");
        int sent = count(server.requests, "/comment/add");

        activity.findViewById(R.id.tv_comment_input).performClick();
        View popup = activity.inputPopup.getContentView();
        touch(popup.findViewById(R.id.tv_sendcomment_pop_send));
        ((TextView) popup.findViewById(R.id.sendcomment_pop_edit)).setText("   ");
        touch(popup.findViewById(R.id.tv_sendcomment_pop_send));

        assertEquals(sent, count(server.requests, "/comment/add"));
        assertTrue(activity.inputPopup.isShowing());
    }

    @Test
    public void loggedOutCommentTapAsksToLogIn() {
        // With nobody logged in, the comment input opens a dialog titled send_comment_login_title,
        // and inputPopup is never created.
        NewsDetailActivity activity = open("n3");

        activity.findViewById(R.id.tv_comment_input).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.send_comment_login_title),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertTrue(activity.inputPopup == null);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        // The dialog's confirm button starts the login, which is awaited.
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
    }

    @Test
    public void guestFavoriteIsKeptInFavoriteDao() {
        String itemId = soloItem();
        NewsDetailActivity activity = open(itemId);
        FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
        View star = activity.findViewById(R.id.iv_favorite);
        int asked = count(server.requests, "/favorite/add") + count(server.requests, "/favorite/cancel");

        star.performClick();
        StandIn.idleUntil(() -> activity.commentActionBar.isFavorited());
        assertTrue(dao.isFavorite(itemId));
        // Long.MAX_VALUE as the bound takes in every stored favorite, and the first one returned
        // must carry the copied n3 title.
        assertEquals("新型电池充电更快", dao.listFavoritesBefore(Long.MAX_VALUE).get(0).title);

        star.performClick();
        StandIn.idleUntil(() -> !activity.commentActionBar.isFavorited());
        assertFalse(dao.isFavorite(itemId));
        assertEquals(asked, count(server.requests, "/favorite/add") + count(server.requests, "/favorite/cancel"));
    }

    @Test
    public void loggedInFavoriteAndCancelReachTheServer() {
        logIn();
        String userId = AccountManager.getInstance().getUserId();
        String itemId = soloItem();
        NewsDetailActivity activity = open(itemId);
        View star = activity.findViewById(R.id.iv_favorite);
        assertFalse(activity.commentActionBar.isFavorited());

        star.performClick();
        StandIn.idleUntil(() -> activity.commentActionBar.isFavorited());
        assertEquals(itemId, server.favorites.get(userId).get(0).get("item_id").getAsString());
        assertFalse(new FavoriteDao(RuntimeEnvironment.getApplication()).isFavorite(itemId));

        star.performClick();
        StandIn.idleUntil(() -> !activity.commentActionBar.isFavorited());
        // After the cancel, none of the user's stored favorites may name this item.
        for (JsonObject favorite : server.favorites.get(userId)) {
            assertFalse(itemId.equals(favorite.get("item_id").getAsString()));
        }
    }

    @Test
    public void withoutRelatedNewsCommentsStartRightAfterTheTitle() {
        String solo = soloItem();
        seedComment(solo, "第一条");
        seedComment(solo, "第二条");
        NewsDetailActivity activity = open(solo);

        // Four rows: share row, comment title and the two comments, with no related-news row
        // because the item's type_name is unique.
        assertEquals(4, activity.contentAdapter.getCount());
        assertTrue(row(activity, 1) instanceof NewsDetailCommentTitleView);
        assertEquals("第二条", commentText(row(activity, 2)));
        assertEquals("第一条", commentText(row(activity, 3)));
    }

    @Test
    public void moreCommentsFollowTheLastShownComment() {
        String itemId = soloItem();
        for (int i = 0; i < 25; i++) {
            seedComment(itemId, "评论" + i);
        }
        NewsDetailActivity activity = open(itemId);
        assertEquals(20, activity.contentAdapter.getComments().size());

        // What the list calls when its last row comes into view.
        activity.loadMoreComments();
        StandIn.idleUntil(() -> activity.contentAdapter.getComments().size() == 25);
        List<Comment> comments = activity.contentAdapter.getComments();
        assertEquals("评论24", comments.get(0).content);
        assertEquals("评论0", comments.get(24).content);
        // hasMoreComments stays true after the short page of 5 and turns false only after the next
        // call returns.
        assertTrue(activity.hasMoreComments);

        activity.loadMoreComments();
        StandIn.idleUntil(() -> !activity.hasMoreComments);
        // A call made once hasMoreComments is false adds no footer view to the list.
        activity.loadMoreComments();
        assertEquals(0, activity.listView.getFooterViewsCount());
    }

    @Test
    public void imageTapOpensThePhotoBrowserWhichSavesThePhoto() {
        NewsDetailActivity activity = open("n1");

        // A link with the zaikan scheme and path zaikan_image/index=0 is handled by the activity
        // rather than loaded, which opens PhotoBrowserActivity at that image.
        assertTrue(shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "zaikan://com.renrario.watching/zaikan_image/index=0"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoBrowserActivity.class.getName(), intent.getComponent().getClassName());
        PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();
        assertEquals("1/1", ((TextView) browser.findViewById(R.id.tv_count_indicator)).getText().toString());
        // The browser's one image is the image of the second content segment of n1, so index 0
        // counts images, not segments.
        assertEquals(server.items.get("n1").getAsJsonArray("content").get(1).getAsJsonObject()
                .getAsJsonObject("image").get("url").getAsString(), browser.images.get(0).url);

        // Saving the shown photo ends with a toast whose title view shows save_success.
        browser.findViewById(R.id.tv_save).performClick();
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(browser.getString(R.string.save_success), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.wait_dialog_toast_title)).getText().toString());
    }

    @Test
    public void shareRowSharesTheItemToWeibo() {
        NewsDetailActivity activity = open("n3");

        // Row 0 is the share row, and its Weibo button's share ends in the share success toast.
        row(activity, 0).findViewById(R.id.tv_weibo).performClick();
        StandIn.idleUntil(() -> activity.getString(R.string.share_lib_share_sucess).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void articleWithoutSegmentsStillLoads() {
        String itemId = soloItem();
        // An empty content array still produces HTML that contains the item's title.
        server.items.get(itemId).add("content", new JsonArray());
        NewsDetailActivity activity = open(itemId);

        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("新型电池充电更快"));
    }

    @Test
    public void commentsLoadWhenRelatedNewsFail() {
        String solo = soloItem();
        JsonObject unreadable = server.items.get(solo).deepCopy();
        unreadable.addProperty("item_id", solo + "x");
        unreadable.addProperty("play_count", "many");
        synchronized (server) {
            server.items.put(solo + "x", unreadable);
        }
        seedComment(solo, "仍有评论");
        try {
            NewsDetailActivity activity = open(solo);
            assertTrue(row(activity, 1) instanceof NewsDetailCommentTitleView);
            assertEquals("仍有评论", commentText(row(activity, 2)));
        } finally {
            synchronized (server) {
                server.items.remove(solo + "x");
            }
        }
    }

    @Test
    public void jumpToCommentsWaitsItsDelayInMilliseconds() {
        // The TestScheduler replaces the computation scheduler, so time-based steps advance only
        // by advanceTimeBy.
        TestScheduler clock = new TestScheduler();
        Func1<Scheduler, Scheduler> computation = RxJavaHooks.getOnComputationScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            // The extra true asks the activity to jump to the comments once they load.
            NewsDetailActivity.start(host, "推荐", "n1", true);
            NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            StandIn.idleUntil(() -> activity.newsDetail != null);
            shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
            // 1500 ms of virtual time lets the timed steps before the comment load fire.
            clock.advanceTimeBy(1500, TimeUnit.MILLISECONDS);
            StandIn.idleUntil(() -> activity.commentsLoaded);

            // At 99 ms atBottom is still true. The step to 100 ms flips it to false, so the jump
            // waits exactly 100 ms of scheduler time.
            clock.advanceTimeBy(99, TimeUnit.MILLISECONDS);
            StandIn.idleUntil(() -> true);
            assertTrue(activity.atBottom);
            clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
            StandIn.idleUntil(() -> !activity.atBottom);
        } finally {
            // Restoring the saved hook keeps the TestScheduler from leaking into later tests.
            RxJavaHooks.setOnComputationScheduler(computation);
        }
    }

    /**
     * Builds a one-image list with a URL on the server and a width of 64, and starts the browser
     * at index 0 from the host.
     */
    private PhotoBrowserActivity photoBrowser(String path) {
        Image image = new Image();
        image.url = server.url() + path;
        image.width = 64;
        PhotoBrowserActivity.start(host, 0, new ArrayList<>(Collections.singletonList(image)));
        return Robolectric.buildActivity(PhotoBrowserActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String toastTitle() {
        // The save toast uses a custom view, so its text is read from wait_dialog_toast_title
        // rather than from the toast's plain text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wait_dialog_toast_title)).getText().toString();
    }

    @Test
    public void photoSaveUsesItsOwnCopyOfTheDeliveredBitmap() {
        PhotoBrowserActivity browser = photoBrowser("/img/64x40/3b7dd8.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        Func1<Scheduler, Scheduler> newThread = RxJavaHooks.getOnNewThreadScheduler();
        List<Runnable> held = new ArrayList<>();
        RxJavaHooks.setOnNewThreadScheduler(scheduler -> Schedulers.from(held::add));
        try {
            new PhotoSaveBitmapSubscriber(browser).onNewResultImpl(bitmap);
        } finally {
            RxJavaHooks.setOnNewThreadScheduler(newThread);
        }
        bitmap.recycle(); // what the pipeline does with its bitmap once the callback returns
        // The only piece of work the subscriber scheduled is run now, after the recycle.
        held.get(0).run();

        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(browser.getString(R.string.save_success), toastTitle());
    }

    @Test
    public void photoSaveReportsAnImageTheGalleryCouldNotStore() {
        PhotoBrowserActivity browser = photoBrowser("/img/64x40/3b7dd8.png");
        // The first image a test stores gets id 1.
        shadowOf(browser.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("storage not writable");
                    }

                    @Override
                    public void close() throws IOException {
                        throw new IOException("storage not writable");
                    }
                });

        browser.findViewById(R.id.tv_save).performClick();
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(browser.getString(R.string.save_fail), toastTitle());
    }

    @Test
    public void photoSaveAsksToScanTheSavedFile() {
        PhotoBrowserActivity browser = photoBrowser("/img/64x40/3b7dd8.png");

        browser.findViewById(R.id.tv_save).performClick();
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        Cursor saved = browser.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(saved.moveToFirst());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(saved.getString(0))), scan.getData());
        saved.close();
    }

    @Test
    public void photoSaveReportsAFailedFetch() {
        // A path the server cannot serve makes the image fetch fail, and the save reports
        // save_fail.
        PhotoBrowserActivity browser = photoBrowser("/img/missing.png");

        browser.findViewById(R.id.tv_save).performClick();
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(browser.getString(R.string.save_fail), toastTitle());
    }

    @Test
    public void aLikeThatFailsIsTakenBackAndSaysSo() {
        String commentId = seedComment("n2", "赞不上");
        NewsDetailActivity activity = open("n2");
        Comment comment = activity.contentAdapter.getComments().get(0);
        assertEquals(commentId, comment.comment_id);

        // goOffline returns the ServiceFactory in use, and goOnline in finally puts it back even
        // if the wait fails.
        ServiceFactory online = StandIn.goOffline();
        try {
            row(activity, 3).findViewById(R.id.iv_like).performClick();
            StandIn.idleUntil(() -> !comment.isLiked());
        } finally {
            StandIn.goOnline(online);
        }
        assertEquals(activity.getString(R.string.error_string_retrofit_network), toastTitle());
        assertEquals(0, server.comments.get(commentId).getAsJsonArray("likers").size());
    }
}
