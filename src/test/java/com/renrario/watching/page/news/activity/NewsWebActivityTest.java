/*
 * Robolectric tests of the ad web page. Each test builds a bare host Activity and calls
 * NewsWebActivity.start with a News ad. It then builds NewsWebActivity from the Intent the host
 * started, so the page reads its arguments exactly as start packs them. Each ad's open URL points
 * at a page on the per-test ApiServer. The tests check what the WebView loads, how it handles
 * links and mixed content, and the share dialog flow both with a network and with none.
 */
package com.renrario.watching.page.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.model.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsWebActivityTest {

    /**
     * Supplies the base URL for each ad's open link; a fresh one is taken before each test.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    @Test
    public void adPageLoadsItsUrlKeepsLinksAndSharesToWeibo() throws InterruptedException {
        News ad = new News();
        ad.newsId = "ad1";
        ad.title = "秋季新品上市";
        ad.summary = "到店有礼。";
        ad.adOpenURL = server.url() + "/agreement.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsWebActivity.start(host, ad);
        Intent intent = shadowOf(host).getNextStartedActivity();
        NewsWebActivity activity = Robolectric.buildActivity(NewsWebActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(ad.adOpenURL, shadowOf(webView).getLastLoadedUrl());
        // A true result means the page's WebViewClient takes the navigation itself instead of
        // letting the WebView load the link.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/"));

        activity.findViewById(R.id.tv_right_button).performClick();
        assertTrue(activity.shareDialog.isShowing());
        // Share targets are cells of this grid; the test taps the logo of the first cell.
        ViewGroup cells = (ViewGroup) activity.shareDialog.getContentView().findViewById(R.id.grid_layout_share_items);
        Thread.sleep(1000); // share buttons ignore a tap within a second of the last one
        cells.getChildAt(0).findViewById(R.id.myshare_select_item_logo).performClick();
        // Waits until the latest toast carries the success string, so the share has finished
        // before the share model is read.
        StandIn.idleUntil(() -> activity.getString(R.string.share_lib_share_sucess).equals(ShadowToast.getTextOfLatestToast()));
        // The shared link is the ad's own open URL, not anything the WebView navigated to.
        assertEquals(ad.adOpenURL, activity.shareModel.getWeb_url());
    }

    @Test
    public void anOfflineShareShowsAToastThatHoldsNoActivity() throws InterruptedException {
        News ad = new News();
        ad.newsId = "ad1";
        ad.title = "秋季新品上市";
        ad.adOpenURL = server.url() + "/agreement.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsWebActivity.start(host, ad);
        NewsWebActivity activity = Robolectric.buildActivity(NewsWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // A null active network makes the page see no connection when the share is tapped.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        activity.findViewById(R.id.tv_right_button).performClick();
        ViewGroup cells = (ViewGroup) activity.shareDialog.getContentView().findViewById(R.id.grid_layout_share_items);
        Thread.sleep(1000); // share buttons ignore a tap within a second of the last one
        cells.getChildAt(0).findViewById(R.id.myshare_select_item_logo).performClick();
        // Runs the main looper so the toast posted by the failed share is actually created.
        shadowOf(Looper.getMainLooper()).idle();

        // the toast is kept for the next share, so its view must not keep this page alive
        Toast toast = ShadowToast.getLatestToast();
        // The message is read from a title view inside the toast's custom view rather than from
        // the toast's plain text.
        assertEquals(activity.getString(R.string.device_network_unavailable), ((TextView) toast.getView().findViewById(R.id.wait_dialog_toast_title)).getText().toString());
        assertNotSame(activity, toast.getView().getContext());
    }

    @Test
    public void adPageKeepsPlainHttpContentOutOfASecurePage() {
        News ad = new News();
        ad.adOpenURL = server.url() + "/agreement.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsWebActivity.start(host, ad);
        NewsWebActivity activity = Robolectric.buildActivity(NewsWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // With this mode, an https page loaded here will not pull in plain http subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }
}
