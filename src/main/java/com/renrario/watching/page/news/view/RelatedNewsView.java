/*
 * Fills a container with the titles of up to three related news items separated by divider lines.
 * The first child of the container is kept across calls, and every other row is rebuilt on each
 * setData. A tapped title switches to the read text style and its news id goes to the registered
 * listener.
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
import com.renrario.watching.model.News;
import com.renrario.watching.utils.CollectionUtils;

import java.util.List;

public class RelatedNewsView extends LinearLayout {

    /**
     * Caps the rows at three; a list of 5 shows only its first 3 items.
     */
    private final int maxCount = 3;
    private OnNewsClickListener onNewsClickListener;

    public RelatedNewsView(Context context) {
        this(context, null);
    }

    public RelatedNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_related_news, this, true);

    }

    /**
     * A null or empty list leaves the container unchanged, so rows from an earlier call stay on
     * screen.
     */
    public void setData(List<News> newsList) {
        if (CollectionUtils.isNotEmpty(newsList)) {
            // The inflated layout must have a ViewGroup as its first child; that group's own first
            // child is the only view kept.
            ViewGroup container = (ViewGroup)this.getChildAt(0);
            int containerChildCount = container.getChildCount();
            // Clears the earlier rows: three items left 1 + 3 titles + 2 dividers = 6 children, so
            // removeViews(1, 5) runs.
            if (containerChildCount > 1) {
                container.removeViews(1, containerChildCount - 1);
            }
            int count = newsList.size() > maxCount ? maxCount : newsList.size();
            for (int i = 0; i < count; i++) {
                // Puts a divider before every row except the first, so n rows get n − 1 dividers.
                if (i != 0) {
                    View dividerView = LayoutInflater.from(getContext()).inflate(R.layout.view_divider_line, this, false);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    container.addView(dividerView, params);
                }
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_related_news, this, false);
                // The id travels on the view's tag and is cast back to String in the click
                // handler.
                itemView.setTag(newsList.get(i).newsId);
                TextView titleView = (TextView) itemView.findViewById(R.id.tv_news_title);
                titleView.setText(newsList.get(i).title);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The read style is set only on this view and stored nowhere, so the next
                        // setData inflates every row again in its layout's default style.
                        View readTextView = v.findViewById(R.id.tv_news_title);
                        if (readTextView != null && readTextView instanceof TextView) {
                            ((TextView) readTextView).setTextAppearance(getContext(), R.style.RelatedNewsText_Read);
                        }
                        if (onNewsClickListener != null) {
                            onNewsClickListener.onNews((String) v.getTag());
                        }
                    }
                });
                LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                container.addView(itemView, itemLayoutParams);
            }
        }
    }

    public void setOnNewsClickListener(OnNewsClickListener listener) {
        this.onNewsClickListener = listener;
    }

    public interface OnNewsClickListener {
        void onNews(String newsId);
    }
}
