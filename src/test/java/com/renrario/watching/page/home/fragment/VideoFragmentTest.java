package com.renrario.watching.page.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.app.AppConstants;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.page.pic.activity.PicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    private HomeActivity home;
    private WebView webView;

    @Before
    public void setUp() {
        StandIn.server();
        // Index 1 is the second tab.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.TabPageIndicator)).getChildAt(1).performClick();
        // Waits for the fragment to be added and its view inflated before the WebView is read.
        StandIn.idleUntil(() -> webTab() != null && webTab().getView() != null);
        webView = (WebView) webTab().getView().findViewById(R.id.webview);
    }

    private Fragment webTab() {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Returns the first VideoFragment among the activity's top-level fragments, or null
            // while none has been added.
            if (fragment instanceof VideoFragment) {
                return fragment;
            }
        }
        return null;
    }

    /** Follows a link of the page as the WebView hands it over: percent-encoded. */
    private void follow(String link) {
        // Uri.encode leaves ':', '/' and '?' untouched, so the scheme, host and query mark stay
        // readable and only the JSON payload is percent-encoded.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Uri.encode(link, ":/?"));
        StandIn.idleUntil(() -> true);
    }

    @Test
    public void itemDetailLinkOpensTheNewsPageOfThatItem() {
        // The page is loaded from the config directory, with the device id passed as the deviceID
        // query parameter.
        assertEquals("file://" + TTYCApplication.getConfigDir(home) + "/index.html?deviceID=" + AppConstants.deviceId,
                shadowOf(webView).getLastLoadedUrl());

        // type news starts NewsDetailActivity, and item_id is passed as the news_id extra.
        follow("zaikan://item_detail?{\"type\":\"news\",\"item_id\":\"n1\",\"title\":\"城市公园今年新增三处绿地\"}");

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n1", next.getStringExtra("news_id"));

        // type pic starts PicDetailActivity, and item_id is passed as the pic_id extra.
        follow("zaikan://item_detail?{\"type\":\"pic\",\"item_id\":\"p1\"}");
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(PicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("pic_id"));
    }

    @Test
    public void signinLinkLogsInWithWeiboAndReloadsThePageForTheUser() {
        follow("zaikan://signin");
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());

        // After sign-in, the page reloads with the account as myweiboID and the encoded user name
        // as myname.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/index.html?myweiboID="
                + AccountManager.getInstance().getCurrentAccount() + "&myname=" + Uri.encode(AccountManager.getInstance().getUserInfo().name)));
    }

    @Test
    public void shareLinksShareACaptureOfThePageWithTheQrCode() throws InterruptedException {
        // The share writes the merged capture to this file in the app cache directory.
        File capture = new File(TTYCApplication.getAppCacheDir(home), "webview_capture_merge.jpg");
        // A single area of 360 by 160 pixels at the top-left of the page.
        String area = "\"area\":[{\"x\":0,\"y\":0,\"width\":360,\"height\":160}]";

        // With no way given, a panel of platforms pops up for the user to choose from.
        follow("zaikan://share?{\"type\":\"pic\"," + area + "}");
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        Thread.sleep(1000); // share buttons ignore a tap within a second of the last one
        // Taps the logo of the first platform in the panel.
        panel.getContentView().findViewById(R.id.myshare_select_item_logo).performClick();
        StandIn.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // the 160 px area with the QR code under it
        assertTrue(BitmapFactory.decodeFile(capture.getPath()).getHeight() > 160);

        // The file is deleted so that the second share's length check sees only a new capture.
        capture.delete();
        ShadowToast.reset();
        // With a way given, the share goes straight to that platform and no panel opens.
        follow("zaikan://share?{\"way\":\"weibo\",\"type\":\"pic\",\"descript\":\"在搜\"," + area + "}");
        StandIn.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(capture.length() > 0);
    }

    @Test
    public void aNameWithAnAmpersandHashOrSpaceReachesThePageWhole() {
        // The name set through the weibo.name property contains &, # and a space, which would
        // split or cut off the query string unless encoded.
        System.setProperty("weibo.name", "A&B #C");
        try {
            follow("zaikan://signin");
            StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());

            Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
            // getQueryParameter decodes the value, so the name comes back whole only if it was
            // encoded when the URL was built.
            assertEquals("A&B #C", page.getQueryParameter("myname"));
            assertEquals(AccountManager.getInstance().getCurrentAccount(), page.getQueryParameter("myweiboID"));
        } finally {
            // Cleared in finally so later tests get the default name.
            System.clearProperty("weibo.name");
        }
    }

    @Test
    public void aCaptureThatCannotBeWrittenIsNotShared() {
        File capture = new File(TTYCApplication.getAppCacheDir(home), "webview_capture_merge.jpg");
        capture.delete();
        // A directory at the capture path makes writing the file fail.
        assertTrue(capture.mkdirs());
        ShadowToast.reset();
        try {
            follow("zaikan://share?{\"way\":\"weibo\",\"type\":\"pic\",\"descript\":\"在搜\","
                    + "\"area\":[{\"x\":0,\"y\":0,\"width\":360,\"height\":160}]}");
            // A null loadingDialog field marks the end of the share attempt.
            StandIn.idleUntil(() -> ReflectionHelpers.getField(home, "loadingDialog") == null);

            // No toast at all shows, neither the success message nor any other.
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            // delete removes the empty directory so later tests can write the file.
            capture.delete();
        }
    }
}
