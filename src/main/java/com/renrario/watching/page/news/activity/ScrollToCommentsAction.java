/*
 * Rx callback that ignores the emitted item, so it fits a stream of any type, and asks the
 * activity captured at creation to scroll to its comments.
 */
package com.renrario.watching.page.news.activity;

import rx.functions.Action1;

final class ScrollToCommentsAction implements Action1 {
    private final NewsDetailActivity activity;

    private ScrollToCommentsAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new ScrollToCommentsAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.scrollToComments();
    }
}
