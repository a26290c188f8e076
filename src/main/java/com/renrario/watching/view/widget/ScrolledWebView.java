package com.renrario.watching.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the web and detail pages.
 */
public class ScrolledWebView extends WebView {

    public ScrolledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
