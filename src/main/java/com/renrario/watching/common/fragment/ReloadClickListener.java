/*
 * Click listener that forwards each click to the fragment's reload(); BaseModelFragment sets it on
 * the status error view so tapping it loads the model again.
 */
package com.renrario.watching.common.fragment;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

    private final BaseModelFragment fragment;

    private ReloadClickListener(BaseModelFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BaseModelFragment fragment) {
        return new ReloadClickListener(fragment);
    }

    @Override
    public final void onClick(View v) {
        fragment.reload();
    }
}
