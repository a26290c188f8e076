/*
 * Switches one container between its own content and three overlay views for loading, error and
 * empty data. setContainerView must run first: it takes the container's first child as the content
 * view and hides it. Each show method then calls showState, which throws until both the container
 * and the target view are set. Overlays are added at index 0 and removed when another state is
 * chosen, while the content view is only hidden or shown. Views that implement AnimatedView are
 * started when added and stopped before removal.
 */
package com.renrario.watching.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrario.watching.R;

// ====================================================================页面状态切换（加载、错误、无数据）
public final class PageStateController {

    protected Context context;
    protected LayoutInflater inflater;
    protected ViewGroup container;// 包含载体，加载、错误、正常在其中切换显示
    /**
     * The last state shown. It is null after a container is attached or the shown loading view is
     * replaced, so the next show call always redraws.
     */
    private ViewState state;
    /**
     * Either the content view or the overlay now in the container; null until the first show call.
     */
    private View currentView;
    private View errorView;
    private View loadingView;
    private View emptyView;
    private View contentView;


    /**
     * Default loading overlay. Its animation calls cast the image's drawable to AnimationDrawable,
     * so the layout's image must hold one or they throw ClassCastException.
     */
    private final class LoadingView extends RelativeLayout implements AnimatedView {

        private ImageView imageView;

        public LoadingView(Context context) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.view_default_page_loading, this);
            imageView = (ImageView) findViewById(R.id.custom_load_image_view);
        }

        @Override
        public final void startAnimation() {
            AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
            drawable.start();
        }

        @Override
        public final void stopAnimation() {
            AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
            drawable.stop();
        }
    }

    public PageStateController(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Inflated without a parent, so the root layout parameters of these layouts are not
        // applied; showState gives each overlay MATCH_PARENT parameters when it adds it.
        errorView = inflater.inflate(R.layout.view_default_page_error, null);
        loadingView = new LoadingView(this.context);
        emptyView = inflater.inflate(R.layout.view_default_page_empty, null);
        contentView = null;
    }

    public final void setContainerView(ViewGroup container) {
        // Attaching the same container again keeps the current state and views as they are.
        if (this.container == container) {
            return;
        }

        // Detach the overlays from the old container and make its content visible again before
        // switching.
        if (this.container != null) {
            if (emptyView != null) {
                this.container.removeView(emptyView);
            }
            if (loadingView != null) {
                this.container.removeView(loadingView);
            }
            if (errorView != null) {
                this.container.removeView(errorView);
            }
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
        this.container = container;


        // Only the first child counts as content. An empty or null container leaves contentView
        // null, and showContent then throws.
        if (this.container == null || this.container.getChildCount() <= 0) {
            contentView = null;
        } else {
            contentView = this.container.getChildAt(0);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }

        // Reset so that the next show call adds its view even when it matches the previous state.
        state = null;
        currentView = null;
    }

    public final View getErrorView() {
        return errorView;
    }

    public final void setErrorImage() {
        // Any failure while setting the fixed error drawable is printed and ignored.
        try {
            View imageView = errorView.findViewById(R.id.iv_error);
            if (imageView instanceof ImageView) {
                ImageView tempImageView = (ImageView) imageView;
                // 前面检测过了，不会异常
                tempImageView.setImageResource(R.drawable.icon_loading_error_dark);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public final View getEmptyView() {
        return emptyView;
    }

    public final void setEmptyText(CharSequence text) {
        // Does nothing when the empty layout lacks this id or the view is not a TextView.
        View textView = emptyView.findViewById(R.id.text_empty_up);
        if (textView instanceof TextView) {
            TextView tempTextView = (TextView) textView;
            tempTextView.setText(text);
        }
    }


    public final void setEmptyImage(int imageRes) {
        try {
            View imageView = emptyView.findViewById(R.id.iv_empty_pic);
            if (imageView instanceof ImageView) {
                ImageView tempImageView = (ImageView) imageView;
                // 前面检测过了，不会异常
                tempImageView.setImageResource(imageRes);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The old loading view is detached from the container whether or not it is showing. If it was
     * the current view, state is cleared so that the next showLoading adds the new view. Passing
     * null makes showLoading throw.
     */
    public final void setLoadingView(View view) {
        if (this.loadingView == view) {
            return;
        }
        if (this.loadingView != null && container != null) {
            container.removeView(this.loadingView);
        }
        if (this.currentView == this.loadingView) {
            this.currentView = null;
            this.state = null;
        }
        this.loadingView = view;
    }


    public final void showError() {

        showState(ViewState.Error, errorView);
    }

    public final void showLoading() {

        showState(ViewState.Loading, loadingView);

    }

    public final void showEmpty() {

        showState(ViewState.Empty, emptyView);

    }


    public final void showContent() {
        showState(ViewState.Loaded, contentView);
    }

    /**
     * Calls for the same state return early, so showError twice does not add the error view twice.
     * Example: going from Loading to Error stops the loading animation, removes that view, and
     * adds the error view at index 0.
     */
    private void showState(ViewState state, View view) {
        if (view == null) {
            throw new IllegalArgumentException("view不能为空异常！");
        }

        if (container == null) {
            throw new IllegalArgumentException("mContainerView不能为空异常！");
        }


        if (this.state != null && this.state == state) {
            return;
        }

        this.state = state;

        // 移除当前View
        if (currentView != null) {
            // The content view belongs to the container, so it is hidden rather than removed.
            if (currentView == contentView) {

                currentView.setVisibility(View.GONE);
            } else {
                if (currentView instanceof AnimatedView) {
                    AnimatedView animatedView = (AnimatedView) currentView;
                    animatedView.stopAnimation();
                }
                // 加载、错误和空数据时，移除View
                container.removeView(currentView);
            }
        }

        currentView = view;

        // 添加当前View
        if (currentView == contentView) {
            currentView.setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT makes the overlay fill the container, whatever its layout root
            // declared.
            container.addView(currentView, 0, params);

            if (currentView instanceof AnimatedView) {
                AnimatedView animatedView = (AnimatedView) currentView;
                animatedView.startAnimation();
            }
        }
    }
}
