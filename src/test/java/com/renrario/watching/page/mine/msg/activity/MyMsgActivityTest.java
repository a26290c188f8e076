/*
 * Robolectric tests of the message list that opens from Home's mine tab. Each test logs in through
 * AccountManager, registers a second user with a raw POST to the server's /user/get, and has that
 * user like the logged-in user's comments through /comment/like. The test then checks what
 * MyMsgActivity shows. Rows are read by forcing a layout of the ListView and joining the type,
 * content and time text of each child. The first test follows the whole path from the unread badge
 * to the tab marker, the list, its second page and the news detail. The second clears the server's
 * stored messages and checks that a pull refresh shows the empty view.
 */
package com.renrario.watching.page.mine.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.presenter.CommentPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyMsgActivityTest {

    /**
     * Kept from setUp so tests can read and clear the server's per-user message lists directly and
     * build request URLs from url().
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // Runs before every test so post and the app's own requests have a server to reach.
        server = StandIn.server();
    }

    /** A request to the stand-in as another client would send it. */
    private JsonObject post(String path, JsonObject body) throws Exception {
        // setDoOutput(true) makes the connection send a request body, which turns it into a POST.
        // The output stream is closed by try-with-resources before getInputStream, so the whole
        // body is written before the response is read. The reply is parsed as a single JSON object
        // with no status check.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    /**
     * A ListView has no children until it is laid out, so it is measured at exactly 480 by 5000
     * pixels and laid out at that size. That creates as many rows as fit, which must cover the 11
     * rows the paging test reads. Any child without tv_content, such as a header or footer, is
     * skipped. Each kept row becomes its type, content and time text joined by single spaces.
     */
    private static List<String> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null) {
                rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_type)).getText() + " " + content.getText()
                        + " " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_time)).getText());
            }
        }
        return rows;
    }

    @Test
    public void likesOfTheUsersCommentsShowAsUnreadCountAndTabMarkerAndAreListedTenAPage() throws Exception {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        // doLogin completes asynchronously, so the next line waits on isUserLogin before the
        // user's id is used.
        AccountManager.getInstance().doLogin(home);
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        JsonObject other = new JsonObject();
        other.addProperty("source", "1");
        other.addProperty("user_id", "2000000002");
        other.addProperty("user_name", "小林");
        // The liker's id is taken from the server's reply under data.user_id instead of reusing
        // the id that was sent.
        String otherId = post("/user/get", other).getAsJsonObject("data").get("user_id").getAsString();
        // System.nanoTime makes the comment texts unique, so rows from other tests that share the
        // same server cannot match the assertions below.
        String tag = "评论" + System.nanoTime() + " ";
        for (int i = 0; i < 11; i++) {
            // toBlocking().single() waits for the comment to be stored, so its comment_id exists
            // before the like refers to it.
            String commentId = CommentPresenter.addComment("n1", tag + i).toBlocking().single().data.comment_id;
            JsonObject like = new JsonObject();
            like.add("app", new JsonObject());
            like.getAsJsonObject("app").addProperty("user_id", otherId);
            like.addProperty("comment_id", commentId);
            // The like body carries the liker under app.user_id, so the server records the other
            // user as the one who liked.
            post("/comment/like", like);
        }

        ((ViewGroup) home.findViewById(R.id.TabPageIndicator)).getChildAt(2).performClick();
        // Tab index 2 is the mine tab, and its ll_message row exists only once that page has been
        // created.
        StandIn.idleUntil(() -> home.findViewById(R.id.ll_message) != null);
        // The expected badge value is counted from every message the server holds for this user
        // whose read flag is false. That count includes messages left by earlier tests, so it is
        // not simply 11.
        int unread = 0;
        for (JsonObject message : server.messages.get(AccountManager.getInstance().getUserId())) {
            unread += message.get("read").getAsBoolean() ? 0 : 1;
        }
        // The badge is the second child of the container that holds fl_badge_view.
        TextView badge = (TextView) ((ViewGroup) home.findViewById(R.id.fl_badge_view).getParent()).getChildAt(1);
        StandIn.idleUntil(badge::isShown);
        // The badge must show the server's unread count as plain digits.
        assertEquals(String.valueOf(unread), badge.getText().toString());
        // back on Home, its mine tab is marked from the count the tab learned
        homeController.pause().resume();
        assertEquals(View.VISIBLE, ((ViewGroup) home.findViewById(R.id.TabPageIndicator)).getChildAt(2)
                .findViewById(R.id.view_tab_marker).getVisibility());

        home.findViewById(R.id.ll_message).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The wait holds until exactly the ten rows of the first page are laid out.
        StandIn.idleUntil(() -> rows(list).size() == 10);
        // Newest first: the comment ending in 10 is at the top and the one ending in 1 is tenth,
        // each with the same relative-time text.
        assertEquals("用户小林顶了您 " + tag + "10 刚刚", rows(list).get(0));
        assertEquals("用户小林顶了您 " + tag + "1 刚刚", rows(list).get(9));

        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The list's own scroll listener is read by reflection from mOnScrollListener and handed
        // an idle state, which loads the next page. That page adds comment 0 as the eleventh row.
        StandIn.idleUntil(() -> rows(list).size() > 10);
        assertEquals("用户小林顶了您 " + tag + "0 刚刚", rows(list).get(10));

        // The first row after any header views opens NewsDetailActivity for the item the liked
        // comment was posted on, n1.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("n1", news.getStringExtra("news_id"));
    }

    @Test
    public void aRefreshThatFindsNoMessagesShowsTheEmptyView() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AccountManager.getInstance().doLogin(home);
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        String commentId = CommentPresenter.addComment("n1", "评论" + System.nanoTime()).toBlocking().single().data.comment_id;
        JsonObject other = new JsonObject();
        other.addProperty("source", "1");
        other.addProperty("user_id", "2000000003");
        other.addProperty("user_name", "小周");
        JsonObject like = new JsonObject();
        like.add("app", new JsonObject());
        like.getAsJsonObject("app").addProperty("user_id", post("/user/get", other).getAsJsonObject("data").get("user_id").getAsString());
        like.addProperty("comment_id", commentId);
        post("/comment/like", like);

        MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The wait holds until the first load has shown at least one row, so the refresh below is
        // what empties the list.
        StandIn.idleUntil(() -> !rows(list).isEmpty());
        // The lock on server guards its maps while other threads may be reading them. clear
        // removes every message stored for this user.
        synchronized (server) {
            server.messages.get(AccountManager.getInstance().getUserId()).clear();
        }
        ((PullToRefreshListView) activity.findViewById(R.id.ptrl_my_msg)).setRefreshing();
        StandIn.idleUntil(() -> activity.getStatusView().getEmptyView().isShown());
        // After the empty refresh no row with tv_content is left in the list.
        assertTrue(rows(list).isEmpty());
    }
}
