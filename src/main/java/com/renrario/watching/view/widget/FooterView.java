/*
 * Inflates view_list_footer into itself and switches it between states through setStatus. Hidden
 * collapses the content. Loading shows the progress bar with the loading text. Error and
 * all-loaded show only their own text.
 */
package com.renrario.watching.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrario.watching.R;

/**
 * List footer for paging. Hidden, its height drops to zero, so it can stay added to the list.
 */
public class FooterView extends LinearLayout {

    /**
     * Any other value shows the content, hides the progress bar and keeps whatever text the view
     * had before.
     */
    public static final int STATUS_HIDDEN = 0;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_ALL_LOADED = 4;

    private View contentLayout;
    private View progressView;
    private TextView textView;

    public FooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_list_footer, this, true);
        contentLayout = findViewById(R.id.ll_footer_content);
        progressView = findViewById(R.id.pb_footer_loading);
        textView = (TextView) findViewById(R.id.tv_footer_text);
        setStatus(STATUS_HIDDEN);
    }

    public void setStatus(int status) {
        // Only the inner content goes GONE, so the footer itself stays in the list at zero height.
        contentLayout.setVisibility(status == STATUS_HIDDEN ? GONE : VISIBLE);
        progressView.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        if (status == STATUS_LOADING) {
            textView.setText(R.string.footer_loading);
        } else if (status == STATUS_ERROR) {
            textView.setText(R.string.footer_load_error);
        } else if (status == STATUS_ALL_LOADED) {
            textView.setText(R.string.footer_all_loaded);
        }
    }
}
