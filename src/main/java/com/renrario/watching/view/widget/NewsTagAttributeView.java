/*
 * Shows a news item's attribute row of tag, source and, optionally, time, and passes taps on the
 * tag area and the shield area to an optional listener. The showTime XML attribute is read once in
 * the constructor and decides whether setData fills in the time. setData may be called again for
 * each item the view is reused for.
 */
package com.renrario.watching.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.model.News;

public class NewsTagAttributeView extends LinearLayout {
    private TextView tagText;
    private ViewGroup tagLayout;
    private TextView sourceText;
    private TextView timeText;
    private ImageView shieldIcon;
    private ViewGroup shieldLayout;
    private boolean showTime = true;
    private OnTagAttributeClickListener clickListener;

    public NewsTagAttributeView(Context context) {
        // The shorter constructors chain into the three-argument one, so all setup happens there.
        this(context, null);
    }

    public NewsTagAttributeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsTagAttributeView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.NewsTagAttribute, defStyle, 0);
        // Loops only over attributes set in XML or style; showTime stays true when it is absent.
        final int N = ta.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.NewsTagAttribute_showTime:
                    showTime = ta.getBoolean(attr, true);
                    break;
            }
        }
        // The TypedArray is recycled once showTime has been read; it is not used after this line.
        ta.recycle();
        LayoutInflater.from(context)
                .inflate(R.layout.view_news_tag_attribute, this, true);
        tagText = (TextView) findViewById(R.id.tv_tag);
        tagLayout = (ViewGroup) findViewById(R.id.ll_tag);
        sourceText = (TextView) findViewById(R.id.tv_source);
        timeText = (TextView) findViewById(R.id.tv_time);
        shieldIcon = (ImageView) findViewById(R.id.iv_shield);
        shieldLayout = (ViewGroup) findViewById(R.id.ll_shield);

        // Both areas share one listener, which tells them apart by view identity.
        tagLayout.setOnClickListener(itemClickListener);
        shieldLayout.setOnClickListener(itemClickListener);
    }

    public void setClickListener(OnTagAttributeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * This field initializer runs before the constructor body, so it is already set when attached
     * above.
     */
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored until setClickListener has supplied a listener.
            if (clickListener != null) {
                if (v == tagLayout) {
                    clickListener.onTagClick();
                } else if (v == shieldLayout) {
                    clickListener.onShieldClick(v);
                }
            }
        }
    };

    public void setData(News news) {
        // A null or empty tag hides only the tag text; the tag layout keeps its listener.
        if (TextUtils.isEmpty(news.tag)) {
            tagText.setVisibility(GONE);
        } else {
            tagText.setVisibility(VISIBLE);
            tagText.setText(news.tag);
        }
        sourceText.setText(news.source);
        // With showTime false the text is set to null, which clears any earlier time while the
        // view stays visible.
        timeText.setText(showTime ? news.getTimeDescription() : null);
    }

    public interface OnTagAttributeClickListener {
        void onTagClick();

        void onShieldClick(View view);
    }
}
