/*
 * Checks the Mine tab of HomeActivity under Robolectric, with ApiServer answering the app's
 * requests. openMineTab builds Home, clicks the tab indicator's third child, and waits until the
 * tab's layout is in place. Each test then clicks one row and follows what it leads to, such as a
 * confirm dialog, a share popup, a toast or a started activity. The results are read through
 * Robolectric shadows: ShadowAlertDialog for dialogs, the application shadow for popups,
 * ShadowToast for toasts, and the activity shadow's next started intent for started activities.
 */
package com.renrario.watching.page.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.mine.activity.UserProtocalWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    private static HomeActivity openMineTab() {
        // setup() runs create, start and resume, so the tab indicator exists when it is clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.TabPageIndicator)).getChildAt(2).performClick();
        // The tab's views exist only once its fragment has been attached, so the cache-clear row
        // serves as the readiness marker.
        StandIn.idleUntil(() -> home.findViewById(R.id.ll_cache_clear) != null);
        return home;
    }

    @Test
    public void cacheSizeIsShownAndClearingEmptiesIt() {
        HomeActivity home = openMineTab();
        TextView size = (TextView) home.findViewById(R.id.tv_cache_size);
        // The size text is filled in asynchronously and ends with " M" once the size has been
        // computed.
        StandIn.idleUntil(() -> size.getText().toString().endsWith(" M"));

        home.findViewById(R.id.ll_cache_clear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming in the dialog starts the clear, and afterwards the same view reads 0.00 M.
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        StandIn.idleUntil(() -> size.getText().toString().equals("0.00 M"));
    }

    @Test
    public void guestIsAskedToLogInBeforeMessagesAndThenSeesTheirName() {
        HomeActivity home = openMineTab();
        TextView name = (TextView) home.findViewById(R.id.tv_user_name);
        // A guest sees the login prompt string in place of a user name.
        assertEquals(home.getString(R.string.user_login_by_weibo), name.getText().toString());

        home.findViewById(R.id.ll_message).performClick();
        // For a guest, the messages row starts no activity and opens a dialog whose title asks the
        // user to sign in.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.user_msg_login_title), ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        // Confirming starts the sign-in, and the name view then shows the signed-in account's
        // name.
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        assertEquals(AccountManager.getInstance().getUserInfo().name, name.getText().toString());
    }

    @Test
    public void shareRowSharesTheAppThroughTheChosenPlatform() throws InterruptedException {
        HomeActivity home = openMineTab();
        home.findViewById(R.id.ll_share).performClick();
        // The share panel is a PopupWindow, which Robolectric tracks on the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup cells = (ViewGroup) popup.getContentView().findViewById(R.id.grid_layout_share_items);
        // The first cell of the grid is the platform the test taps later.
        assertEquals("新浪微博", ((TextView) cells.getChildAt(0).findViewById(R.id.myshare_select_item_title)).getText().toString());

        // After the one-second pause, the logo tap counts as a fresh tap.
        Thread.sleep(1000); // share buttons ignore a tap within a second of the last one
        cells.getChildAt(0).findViewById(R.id.myshare_select_item_logo).performClick();
        StandIn.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the success toast has shown, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementOpensInAPageThatFollowsNoLinks() {
        HomeActivity home = openMineTab();
        home.findViewById(R.id.tv_user_agreement).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Robolectric does not launch started activities, so the recorded intent is built into the
        // agreement activity here.
        UserProtocalWebActivity page = Robolectric.buildActivity(UserProtocalWebActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // The agreement page is loaded from the server's base URL.
        assertEquals(server.url() + "/agreement.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(home.getString(R.string.user_agreement), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Returning true for another page on the same server means the WebView does not navigate
        // there.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + "/other.html"));
        // The page's settings never allow http content on an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }
}
