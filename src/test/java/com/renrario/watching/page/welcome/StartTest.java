/*
 * Robolectric test of the start path: a first-run splash leads to login, skipping login opens home
 * with the news tabs shown, and a later splash goes straight home.
 */
package com.renrario.watching.page.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.home.fragment.NewsTabsFragment;
import com.renrario.watching.page.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    /**
     * A one-element array carries the started intent out of the lambda, which can only assign
     * captured array elements, not locals.
     */
    private static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        StandIn.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstRunLogsInOrSkipsLaterRunsGoStraightHome() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        Intent login = nextScreen(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.tv_look).performClick();
        Intent home = nextScreen(loginActivity);
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        StandIn.idleUntil(() -> !homeActivity.getSupportFragmentManager().getFragments().isEmpty());
        Fragment shown = homeActivity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof NewsTabsFragment && shown.isVisible());

        // After the first run has passed, a new splash skips login and opens home.
        SplashscreenActivity again = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }
}
