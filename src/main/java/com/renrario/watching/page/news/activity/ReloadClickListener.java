package com.renrario.watching.page.news.activity;

import android.view.View;

/**
 * Click listener that ignores the clicked view and reloads the news of the activity captured at
 * creation.
 */
final class ReloadClickListener implements View.OnClickListener {
    private final NewsDetailActivity activity;

    private ReloadClickListener(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static View.OnClickListener create(NewsDetailActivity newsDetailActivity) {
        return new ReloadClickListener(newsDetailActivity);
    }

    @Override
    public final void onClick(View view) {
        this.activity.loadNews(this.activity.newsId);
    }
}
