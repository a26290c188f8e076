package com.renrario.watching.page.news.activity;

import java.util.List;

import rx.functions.Action1;

/**
 * Passes each emitted List to onCommentsLoaded; the raw cast leaves element types unchecked until they
 * are used.
 */
final class CommentsLoadedAction implements Action1 {
    private final NewsDetailActivity activity;

    private CommentsLoadedAction(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity) {
        return new CommentsLoadedAction(newsDetailActivity);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onCommentsLoaded((List) obj);
    }
}
