package com.renrario.watching.page.news.activity;

import android.view.View;

/**
 * Click listener that ignores which view was clicked and calls onFavoriteItemClick on the captured activity.
 */
final class BackClickListener implements View.OnClickListener {
    private final NewsDetailActivity activity;

    private BackClickListener(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static View.OnClickListener create(NewsDetailActivity newsDetailActivity) {
        return new BackClickListener(newsDetailActivity);
    }

    @Override
    public final void onClick(View view) {
        this.activity.onFavoriteItemClick();
    }
}
