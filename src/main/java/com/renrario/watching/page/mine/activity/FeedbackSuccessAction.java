/*
 * Rx success callback bound to a FeedbackActivity; it ignores the response item and calls
 * onFeedbackSuccess, so any emitted item counts as success.
 */
package com.renrario.watching.page.mine.activity;

import rx.functions.Action1;

final
class FeedbackSuccessAction implements Action1 {
    private final FeedbackActivity activity;
    public static Action1 create(FeedbackActivity activity) {
        return new FeedbackSuccessAction(activity);
    }

    private FeedbackSuccessAction(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object result) {
        activity.onFeedbackSuccess();
    }
}
