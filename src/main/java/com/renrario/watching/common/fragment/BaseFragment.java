/*
 * Fragment base for pages hosted in a BaseActivity. It caches the host, keeps Rx subscriptions to
 * cancel in onDestroy, runs queued tasks once the view exists, and provides a PageStateController
 * for the loading, empty, error and content states. The dialog, error and clear-success helpers
 * forward to the host, but only after onActivityCreated has cached it; before that they do
 * nothing. wrapWithLayout places a page view in a FrameLayout handed to the status controller, for
 * a subclass to return as its view.
 */
package com.renrario.watching.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrario.watching.R;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.view.PageStateController;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rx.Subscription;

public class BaseFragment extends Fragment {

    /**
     * Set by getBaseActivity, which onActivityCreated calls. The forwarding helpers read this
     * field directly, so they do nothing until then.
     */
    private BaseActivity activity;
    private List<Subscription> subscriptions = new ArrayList<Subscription>();
    /**
     * Tasks to run in onViewCreated; Vector makes each individual access synchronized.
     */
    private Vector<Runnable> pendingTasks = new Vector<Runnable>();
    protected View contentView;
    private PageStateController statusView;

    public final BaseActivity getBaseActivity() {
        // Throws ClassCastException if the host is any other activity, or if it is null because
        // the fragment is detached.
        if (this.activity == null) {
            Activity activity = this.getActivity();
            if (!(activity instanceof BaseActivity)) {
                throw new ClassCastException("Fragment所在的Activity必须为BaseActivity");
            }
            this.activity = (BaseActivity) activity;
        }
        return this.activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingTasks.size() > 0) {
            // Walking from the end means removing a task does not shift the ones still to run. The
            // tasks therefore run in reverse order of addition, each once.
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                Runnable runnable = pendingTasks.get(i);
                runnable.run();
                pendingTasks.remove(runnable);
            }
        }
    }

    public final View wrapWithLayout(View view) {
        // getActivity must be non-null here, so call this while attached, for example from
        // onCreateView.
        FrameLayout contentLayout = new FrameLayout(getActivity());
        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getStatusView().setContainerView(contentLayout);
        getStatusView().showContent();
        return contentLayout;
    }

    protected final boolean removeContentView() {
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            return false;
        }
        return true;
    }

    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity();
    }

    @Override
    public void onDestroy() {
        unsubscribeAll();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected final void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    private void unsubscribeAll() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
    }

    protected final void showLoading(String subTitle) {
        if (activity != null) {
            activity.showLoadingDialog(subTitle, true);
        }
    }

    public final void dismissLoading() {
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
    }

    public final void showClearSuccess() {
        String message = this.getString(R.string.person_text_clear_success);
        // getString needs the fragment to be attached. The toast is skipped while the host is
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.showSuccessToast(message);
        }
    }

    public final void showError(Throwable e) {
        if (activity != null) {
            activity.handleError(e);
        }
    }

    public final PageStateController getStatusView() {
        // Created with the activity attached at first use; later calls return this same
        // controller.
        if (statusView == null) {
            statusView = new PageStateController(getActivity());
        }
        return statusView;
    }

    public final void showStatusLoading() {
        getStatusView().showLoading();
    }

    public final void showStatusEmpty() {
        getStatusView().showEmpty();
    }

    public final void showStatusContent() {
        getStatusView().showContent();
    }

    public final void showStatusError() {
        getStatusView().showError();
    }
}
