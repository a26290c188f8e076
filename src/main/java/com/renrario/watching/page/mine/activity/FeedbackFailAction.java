/*
 * Rx error callback bound to a FeedbackActivity; it ignores the error object and calls
 * onFeedbackFail, so every failure shows the same toast.
 */
package com.renrario.watching.page.mine.activity;

import rx.functions.Action1;

final
class FeedbackFailAction implements Action1 {
    private final FeedbackActivity activity;
    public static Action1 create(FeedbackActivity activity) {
        return new FeedbackFailAction(activity);
    }

    private FeedbackFailAction(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object error) {
        activity.onFeedbackFail();
    }
}
