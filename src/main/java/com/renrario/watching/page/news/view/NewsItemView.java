/*
 * Base view for news list items: subclasses inflate their layouts, hand tagAttributeListener to
 * their tag views and fill themselves in setData. Tag and shield clicks pass through this listener
 * to the OnNewsItemClickListener set here, and are dropped while none is set.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.renrario.watching.model.News;
import com.renrario.watching.view.widget.NewsTagAttributeView;

public class NewsItemView extends LinearLayout {

    private OnNewsItemClickListener listener;
    protected NewsTagAttributeView.OnTagAttributeClickListener tagAttributeListener = new NewsTagAttributeView.OnTagAttributeClickListener() {
        @Override
        public void onTagClick() {
            if (listener != null) {
                listener.onTagClick();
            }
        }

        @Override
        public void onShieldClick(View view) {
            if (listener != null) {
                listener.onShieldClick(view);
            }
        }

    };

    public NewsItemView(Context context) {
        super(context);
    }

    public void setOnNewsActionClickListener(OnNewsItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnNewsItemClickListener {
        public void onShieldClick(View view);

        public void onTagClick();
    }

    /**
     * Does nothing here; each item subclass overrides it to bind a News.
     */
    public void setData(News news) {
    }
}
