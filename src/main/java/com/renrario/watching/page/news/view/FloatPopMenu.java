/*
 * Shows a full-screen dimmed popup with a small not-like view placed beside an anchor view.
 * FloatPopMenuBuilder inflates both views, creates the popup and links itself to it through
 * setBuilder. showAtAnchor records the anchor's position and height, registers a global layout
 * listener and shows the popup. The first layout pass while the popup is showing calls
 * addUnLikeView to position and attach the not-like view. Builder clicks either reach the shield
 * listener or dismiss the popup.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrario.watching.R;

public final class FloatPopMenu extends PopupWindow {
    private Context context;
    /**
     * Anchor position in window coordinates, written by showAtAnchor and read by addUnLikeView.
     */
    private int[] location = new int[2];
    private FloatPopMenuBuilder builder;

    private OnDismissListener dismissListener = new OnDismissListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onDismiss() {
            try {
                if (null != builder && null != builder.contentView) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        builder.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (isShowing()) {
                addUnLikeView(builder);
            }
        }

    };

    /**
     * Anchor height, used to centre the not-like view vertically on the anchor.
     */
    private int anchorHeight = 0;

    public FloatPopMenu(Context context) {
        super(context, null);
        this.context = context;
        // Removes the layout listener that showAtAnchor adds once the popup is dismissed.
        super.setOnDismissListener(dismissListener);
    }

    public void showAtAnchor(View parent, View anchor) {
        // Does nothing unless a builder with both views is set, which only the LEFT position
        // provides.
        if (null != builder && null != builder.mUnLikeView && builder.contentView != null) {
            anchor.getLocationInWindow(location);
            anchorHeight = anchor.getHeight();
            builder.contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    /**
     * Installs the caller's listener in place of the internal one and runs the internal cleanup at
     * once, so the layout listener is removed now rather than on a later dismissal.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        dismissListener.onDismiss();
    }

    public void addUnLikeView(FloatPopMenuBuilder builder) {
        // The parent check keeps later layout passes from attaching the view twice.
        if (null != builder && builder.mUnLikeView.getParent() == null) {
            int[] l = new int[2];
            builder.contentView.getLocationOnScreen(l);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The left margin puts the view just left of the anchor: a 100 px not_like_width and
            // an anchor at x 600 give 600 - 105 = 495.
            int left = (int) context.getResources().getDimension(R.dimen.not_like_width) + 5;
            // With a not-like height of 80 and an anchor height of 40 this offset is 20. An anchor
            // at y 500 in content whose screen top is 0 then gives a top margin of 480, so both
            // centres meet at 520.
            int top = (int) context.getResources().getDimension(R.dimen.not_like_height) / 2 - anchorHeight / 2;
            params.setMargins(location[0] - left, location[1] - top - l[1], 0, 0);
            builder.mUnLikeView.setLayoutParams(params);
            builder.contentView.addView(builder.mUnLikeView);
        }
    }

    public void setBuilder(FloatPopMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public static class FloatPopMenuBuilder implements View.OnClickListener {

        private Context context;
        private View.OnClickListener mShieldListener;
        private int color = 0x33000000;
        private FloatMenuPosition position = FloatMenuPosition.LEFT;
        private FloatPopMenu floatPopMenu;
        public View mUnLikeView;
        public ViewGroup contentView;

        public FloatPopMenuBuilder(final Context context) {
            super();
            this.context = context;
        }

        public FloatPopMenuBuilder setPosition(FloatMenuPosition position) {
            this.position = position;
            return this;
        }

        public void setShieldClickListener(View.OnClickListener listener) {
            this.mShieldListener = listener;
        }

        /**
         * Each call builds a new popup and inflates both views again. The popup's dim background
         * is fixed, and the colour argument only fills the not-like label.
         */
        public FloatPopMenu create(int color) {
            this.color = color;
            floatPopMenu = new FloatPopMenu(context);
            initContentView();
            floatPopMenu.setContentView(contentView);
            floatPopMenu.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            floatPopMenu.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            floatPopMenu.setBackgroundDrawable(new ColorDrawable(0x33000000));
            floatPopMenu.setOutsideTouchable(true);
            floatPopMenu.setFocusable(true);
            floatPopMenu.setBuilder(this);
            return floatPopMenu;
        }

        private void initContentView() {
            // Only LEFT inflates views; other positions leave contentView and mUnLikeView null, so
            // showAtAnchor shows nothing.
            switch (position) {
                case LEFT:
                    contentView = (ViewGroup) LayoutInflater.from(context).inflate(
                            R.layout.not_like_popup, null);

                    mUnLikeView = LayoutInflater.from(context).inflate(
                            R.layout.view_pop_news_shield, null);
                    // The label's background must be a GradientDrawable for this cast and setColor
                    // to work.
                    GradientDrawable temp = (GradientDrawable) ((TextView) mUnLikeView.findViewById(R.id.tv_unlike)).getBackground();
                    temp.setColor(color);
                    contentView.setOnClickListener(this);
                    mUnLikeView.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks from a view with id not_like go to the shield listener and leave the popup
            // open; every other id dismisses it.
            switch (v.getId()) {
                case R.id.not_like:
                    if (mShieldListener != null) {
                        mShieldListener.onClick(v);
                    }
                    break;

                default:
                    if (floatPopMenu != null) {
                        floatPopMenu.dismiss();
                    }
                    break;

            }
        }

    }

}
