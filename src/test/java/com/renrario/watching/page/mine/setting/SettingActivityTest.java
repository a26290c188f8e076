/*
 * Robolectric test of logging out from SettingActivity, reached through the user info row on
 * Home's mine tab. It logs in, checks the mine tab's name, opens settings, taps logout and checks
 * that the user is logged out, settings is finishing, and the mine tab shows the login label
 * again. Opening settings a second time while logged out finishes straight away.
 */
package com.renrario.watching.page.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.page.home.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        // Only the server's startup matters here, so the returned handle is not kept.
        StandIn.server();
    }

    @Test
    public void logoutFromSettingsLeavesTheUserLoggedOut() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.TabPageIndicator)).getChildAt(2).performClick();
        // ll_user_info exists only after tab index 2, the mine page, has been created.
        StandIn.idleUntil(() -> home.findViewById(R.id.ll_user_info) != null);
        AccountManager.getInstance().doLogin(home);
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        // The expected name is whatever the account holds after login, so the test does not depend
        // on the server's user data.
        String name = AccountManager.getInstance().getUserInfo().name;
        TextView mineName = (TextView) home.findViewById(R.id.tv_user_name);
        assertEquals(name, mineName.getText().toString());

        home.findViewById(R.id.ll_user_info).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals(name, ((TextView) settings.findViewById(R.id.tv_user_nickname)).getText().toString());
        // Logout is a single tap with no confirm step.
        settings.findViewById(R.id.tv_user_logout).performClick();

        assertFalse(AccountManager.getInstance().isUserLogin());
        assertTrue(settings.isFinishing());
        // mineName is the same view read before logout, so Home's mine page updates without being
        // paused or resumed.
        assertEquals(home.getString(R.string.user_login_by_weibo), mineName.getText().toString());
        // The same intent with no logged-in user gives a SettingActivity that finishes during
        // setup.
        assertTrue(Robolectric.buildActivity(SettingActivity.class, intent).setup().get().isFinishing());
    }
}
