package com.renrario.watching.page.news.activity;

import android.view.View;

/**
 * Click listener that ignores which view was clicked and calls onFavoriteItemClick on the captured activity.
 */
final class FavoriteItemClickListener implements View.OnClickListener {
    private final NewsDetailActivity activity;

    private FavoriteItemClickListener(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static View.OnClickListener create(NewsDetailActivity newsDetailActivity) {
        return new FavoriteItemClickListener(newsDetailActivity);
    }

    @Override
    public final void onClick(View view) {
        this.activity.onFavoriteItemClick();
    }
}
