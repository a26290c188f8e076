package com.renrario.watching.page.news.activity;

import java.util.List;

import rx.functions.Action1;

/**
 * Binds a text fixed at creation to each emitted List and passes both to onRelatedNewsLoaded; the raw
 * cast leaves elements unchecked.
 */
final class RelatedNewsLoadedAction implements Action1 {
    private final NewsDetailActivity activity;
    private final String text;

    private RelatedNewsLoadedAction(NewsDetailActivity newsDetailActivity, String str) {
        this.activity = newsDetailActivity;
        this.text = str;
    }

    public static Action1 create(NewsDetailActivity newsDetailActivity, String str) {
        return new RelatedNewsLoadedAction(newsDetailActivity, str);
    }

    @Override
    public final void call(Object obj) {
        this.activity.onRelatedNewsLoaded(this.text, (List) obj);
    }
}
