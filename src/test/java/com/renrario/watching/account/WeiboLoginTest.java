/*
 * Checks Weibo sign-in and Weibo sharing against the test API server, driving the real login
 * screen and share task and then reading the shared AccountManager and the server's own records.
 * Each test asks StandIn.server() first, so it starts signed out, with no cached feed and with
 * earlier tests' API and background work ended. Replies come back on other threads, so every step
 * that waits for the network goes through StandIn.idleUntil, which runs the main looper until the
 * condition holds or fails after ten seconds.
 */
package com.renrario.watching.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.login.LoginActivity;
import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.sharesdk.ShareResultListener;
import com.renrario.watching.sharesdk.ShareTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginTest {

    private ApiServer server;

    @Before
    public void setUp() {
        // The same server object serves the whole run, so its users map also holds users that
        // earlier tests created.
        server = StandIn.server();
    }

    @Test
    public void weiboLoginKeepsTheServersUserUntilLogout() {
        // Listener calls are recorded in order, so index 0 must be the login and index 1 the
        // logout.
        List<String> events = new ArrayList<>();
        AccountManager.AccountManagerListener listener = new AccountManager.AccountManagerListener() {
            @Override
            public void onLogin(UserInfo userInfo) {
                events.add("login " + userInfo.name);
            }

            @Override
            public void onUpdate(UserInfo userInfo) {
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        };
        // AccountManager is one shared instance that outlives the test, which is why the listener
        // is removed again at the end.
        AccountManager.getInstance().addListener(listener);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.iv_weibo_login).performClick();
        // Sign-in ends on other threads; the wait returns as soon as isUserLogin() turns true.
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());

        String userId = AccountManager.getInstance().getUserId();
        // The signed-in id must be a key in the server's users map, and that record must carry
        // this account value and the name the app now shows.
        assertEquals("1:1000000001", server.users.get(userId).get("account").getAsString());
        assertEquals(server.users.get(userId).get("user_name").getAsString(), AccountManager.getInstance().getUserInfo().name);
        assertEquals("login " + AccountManager.getInstance().getUserInfo().name, events.get(0));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logging out before removing the listener lets the logout event still reach the list.
        AccountManager.getInstance().logout();
        AccountManager.getInstance().removeListener(listener);
        assertFalse(AccountManager.getInstance().isUserLogin());
        assertEquals("logout", events.get(1));
    }

    @Test
    public void weiboShareReportsSuccess() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<PlatformType> shared = new ArrayList<>();
        ShareSelectModel model = new ShareSelectModel();
        model.setMethod(ShareMethod.SinaWeibo);
        model.setTitle("城市公园今年新增三处绿地");
        model.setContent("市民周末多了去处。");
        model.setWeb_url(server.url() + "/share/n1");

        new ShareTask(activity, model, new ShareResultListener() {
            @Override
            public void onSuccess(PlatformType platformId) {
                shared.add(platformId);
            }
        }, null).run();
        // onSuccess may arrive only after the server answers, so the test waits until the list has
        // an entry.
        StandIn.idleUntil(() -> !shared.isEmpty());

        assertEquals(PlatformType.SinaWeibo, shared.get(0));
    }
}
