package com.renrario.watching.view.photo;

import android.view.View;

public interface PhotoViewTapListener {
    /**
     * x and y are the tap position in the view.
     */
    void onViewTap(View view, float x, float y);
}
