/*
 * Shows one web page in a ScrolledWebView; start passes the URL and toolbar title as intent
 * extras. onCreate sets up the view with no scroll bars and with JavaScript, DOM storage,
 * database, app cache and a wide viewport turned on. It then loads the URL once. MyWebViewClient
 * keeps the view on that page, and after each page finishes it re-measures the view and scrolls it
 * by one pixel.
 */
package com.renrario.watching.page.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrario.watching.R;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.activity.ToolbarStyle;
import com.renrario.watching.view.widget.ScrolledWebView;

/**
 * 用户协议
 * */
public class UserProtocalWebActivity extends BaseActivity {

    private ScrolledWebView webView;
    private String url;

    /**
     * The extra keys "url" and "title" must match the ones read in onCreate.
     */
    public static void start(Context context, String url, String title) {
        final Intent intent = new Intent(context, UserProtocalWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
        /** 设置toolbar */
        final String title = getIntent().getStringExtra("title");
        setToolbar(ToolbarStyle.RETURN_TITLE, title);
        setContentView(R.layout.activity_news_web_detail);
        webView = ((ScrolledWebView) findViewById(R.id.webview));

        WebSettings settings = webView.getSettings();
        webView.setWebViewClient(new MyWebViewClient());
        // 隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        //设置Web视图
        // 支持js调用
        settings.setJavaScriptEnabled(true);
        // 设置缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 页面自适应屏幕大小
        settings.setLoadWithOverviewMode(true);
        // 启用DOM存储
        settings.setDomStorageEnabled(true);
        // 使用宽视窗
        settings.setUseWideViewPort(true);
        // 数据库
        settings.setDatabaseEnabled(true);
        // 缓存资源
        settings.setAppCacheEnabled(true);

        settings.setBlockNetworkImage(false);//显示图片
        // setMixedContentMode exists from API 21 on; never-allow blocks HTTP resources inside an
        // HTTPS page.
        if(Build.VERSION.SDK_INT > 20){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // A String passed with putExtra is Serializable, so getSerializableExtra returns the same
        // text.
        url = (String) getIntent().getSerializableExtra("url");
        webView.loadUrl(url);
    }

    protected class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true tells the WebView that the link was handled; nothing else is done, so
         * tapping a link does not leave the first page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);
            // Skips the work when the activity is closing, because the page can finish loading
            // after finish.
            if(!isFinishing()){
                // Measuring with UNSPECIFIED specs of size 0 lets the view compute its full
                // content size with no limit from its parent.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                //重新测量
                webView.measure(w,h);
                // setScrollY is available from API 14 on; a value of 1 moves the content by a
                // single pixel.
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    webView.setScrollY(1);
                }
            }
        }
    }
}
