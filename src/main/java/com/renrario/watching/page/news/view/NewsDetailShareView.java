/*
 * Inflates a row of three share targets, Weibo, WeChat friend and WeChat circle, and routes taps
 * on them through one click listener to the matching OnShareClickListener method. The listener can
 * be set or replaced at any time, since the field is read on each click; until then, taps are
 * ignored.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrario.watching.R;

public class NewsDetailShareView extends LinearLayout {

    private TextView weiboText;
    private TextView weichatFriendText;
    private TextView weichatCircleText;
    private OnShareClickListener listener;

    public NewsDetailShareView(Context context) {
        this(context, null);
    }

    public NewsDetailShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsDetailShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_news_detail_share, this, true);

        weiboText = (TextView) findViewById(R.id.tv_weibo);
        weichatFriendText = (TextView) findViewById(R.id.tv_weichat_friend);
        weichatCircleText = (TextView) findViewById(R.id.tv_weichat_circle);

        // All three views share clickListener, which tells them apart by view id.
        weiboText.setOnClickListener(clickListener);
        weichatCircleText.setOnClickListener(clickListener);
        weichatFriendText.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null listener drops the click; ids outside the three cases fall to the default and
            // do nothing.
            if (listener != null) {
                switch (view.getId()) {
                    case R.id.tv_weibo:
                        listener.onWeiboClick();
                        break;

                    case R.id.tv_weichat_friend:
                        listener.onWeichatFriend();
                        break;

                    case R.id.tv_weichat_circle:
                        listener.onWeichatCircle();
                        break;

                    default:
                        break;
                }

            }

        }
    };

    /**
     * Replaces any earlier listener; passing null disables all three actions.
     */
    public void setOnShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    public interface OnShareClickListener {
        public void onWeiboClick();

        public void onWeichatFriend();

        public void onWeichatCircle();
    }
}
