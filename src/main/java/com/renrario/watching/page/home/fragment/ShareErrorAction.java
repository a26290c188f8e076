/*
 * Rx error callback bound to one VideoFragment: it casts the emitted object to Throwable and
 * passes it to the fragment's showError.
 */
package com.renrario.watching.page.home.fragment;

import rx.functions.Action1;

final
class ShareErrorAction implements Action1 {
    private final VideoFragment fragment;

    public static Action1 create(VideoFragment fragment) {
    return new ShareErrorAction(fragment);
};
    private ShareErrorAction(VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object throwable) {
        fragment.showError((Throwable) throwable);
    }
}
