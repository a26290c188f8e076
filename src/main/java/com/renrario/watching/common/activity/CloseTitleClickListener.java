/*
 * Click listener for the close-title toolbar that closes the given activity through
 * ActivityActions.closeActivity, which prepares it and then sends it home; built only via create.
 */
package com.renrario.watching.common.activity;

import android.view.View;

final class CloseTitleClickListener implements View.OnClickListener {

    private final BaseActivity activity;

    private CloseTitleClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BaseActivity activity) {
        return new CloseTitleClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        ActivityActions.closeActivity(activity);
    }
}
