/*
 * Inflates the comment title bar of a news detail page and shows a no-comment prompt only when the
 * listener reports no comments. Tapping the prompt asks the listener to publish a comment. For the
 * prompt to match, updateVisibility must be called after the listener is set and again whenever
 * the comments change.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrario.watching.R;

/**
 * 新闻详情评论title
 */
public class NewsDetailCommentTitleView extends LinearLayout {

    private TextView vipText, normalText, noCommentTip;
    private ViewGroup noCommentLayout;
    private OnLableChanagedListener listener;

    public NewsDetailCommentTitleView(Context context) {
        this(context, null);
    }

    public NewsDetailCommentTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsDetailCommentTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_news_detail_comment_title_bar, this, true);

        vipText = (TextView) findViewById(R.id.tv_vip);
        normalText = (TextView) findViewById(R.id.tv_normal);
        noCommentLayout = (ViewGroup) findViewById(R.id.ll_no_comment);
        noCommentTip = (TextView) findViewById(R.id.tv_no_comment_tip);

        noCommentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener the tap is ignored.
                if (listener != null) {
                    listener.onPublishComment();
                }
            }
        });
    }

    /**
     * Leaves the prompt's visibility as it is when no listener is set; otherwise it hides the
     * prompt while comments exist.
     */
    public final void updateVisibility() {
        if (listener != null) {
            noCommentLayout.setVisibility(listener.isExistComments() ? View.GONE
                    : View.VISIBLE);
        }
    }

    public void setOnLabelChangedListener(OnLableChanagedListener listener) {
        this.listener = listener;
    }

    public interface OnLableChanagedListener {
        public boolean isExistComments();

        public void onPublishComment();
    }

}
