/*
 * Click listener for the return-title-icon toolbar that closes the given activity through
 * ActivityActions.closeActivity, which prepares it and then sends it home; built only via create.
 */
package com.renrario.watching.common.activity;

import android.view.View;

final class ReturnTitleIconClickListener implements View.OnClickListener {

    private final BaseActivity activity;

    private ReturnTitleIconClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BaseActivity activity) {
        return new ReturnTitleIconClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        ActivityActions.closeActivity(activity);
    }
}
