package com.renrario.watching.common.swipeback;

import android.app.Activity;
import android.view.View;

/**
 * Swipe-back support of BaseActivity. The page is not wrapped in a sliding layout, so the
 * lifecycle calls do nothing and no extra view is found; only the gesture switch is kept.
 */
public class SwipeBackHelper {

    private final SwipeBackLayout swipeBackLayout = new SwipeBackLayout();

    public SwipeBackHelper(Activity activity) {
    }

    public void onActivityCreate() {
    }

    public void onPostCreate() {
    }

    public View findViewById(int id) {
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public static class SwipeBackLayout {

        private boolean enableGesture = true;

        public void setEnableGesture(boolean enable) {
            enableGesture = enable;
        }
    }
}
