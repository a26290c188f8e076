package com.renrario.watching.page.news.activity;

import android.view.View;

/**
 * Click listener that ignores the clicked view and reloads the news of the activity captured at
 * creation.
 */
final class ReplyClickListener implements View.OnClickListener {
    private final NewsDetailActivity activity;

    private ReplyClickListener(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static View.OnClickListener create(NewsDetailActivity newsDetailActivity) {
        return new ReplyClickListener(newsDetailActivity);
    }

    @Override
    public final void onClick(View view) {
        this.activity.loadNews(this.activity.newsId);
    }
}
