/*
 * Base activity for the app's pages. It lays out the window as a vertical LinearLayout holding an
 * optional toolbar chosen by style, followed by the page view in a FrameLayout that a
 * PageStateController switches between loading, empty, error and content. setToolbar must run
 * after onCreate, which creates that layout, and before any setContentView, which sets contentSet
 * and makes a later setToolbar throw. Lifecycle callbacks drive a swipe-back helper, the activity
 * stack, and the user-action and foreground monitors. onDestroy cancels every registered Rx
 * subscription and the loading dialog. The back key and the home menu item both go through
 * backToHome, and handleError turns request failures into toasts.
 */
package com.renrario.watching.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renrario.watching.R;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.common.swipeback.SwipeBackHelper;
import com.renrario.watching.common.view.PageStateController;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.usercredit.SinaShareAccountManager;
import com.renrario.watching.utils.ActivityStack;
import com.renrario.watching.utils.AppForegroundMonitor;
import com.renrario.watching.utils.LoadingDialog;
import com.renrario.watching.utils.ToastUtils;
import com.renrario.watching.utils.exception.HttpException;
import com.renrario.watching.utils.exception.SerializableCastException;
import com.renrario.watching.utils.ua.UserActionManager;
import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import rx.Subscription;

public class BaseActivity extends AppCompatActivity {

    /**
     * 整个内容（含Toolbar）由contentLayout持有
     */
    private LinearLayout contentLayout;
    /**
     * Builder for the toolbar added by setToolbar; it stays null until then, so setTitle skips it
     * and the route_from extra falls back to the empty string.
     */
    private ToolbarBuilder toolbarHelper;
    public Bus bus;
    LoadingDialog loadingDialog;
    /**
     * Rx subscriptions registered through addSubscription; onDestroy unsubscribes all of them and
     * clears the list.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Set by every setContentView overload. Once it is true, setToolbar throws, because the
     * toolbar has to be contentLayout's first child, above the content frame.
     */
    private boolean contentSet = false;
    private PageStateController statusView;
    private View contentView;

    private boolean gestureEnabled = true;
    private SwipeBackHelper swipeBackHelper;
    /**
     * Fragment that started an activity for a result. onActivityResult forwards the result to it
     * once and then clears it, and a startActivityForResult call from the activity itself also
     * clears it.
     */
    private Fragment pendingFragment;
    /**
     * Preferred value for the route_from extra; when it is empty, the toolbar title is used
     * instead.
     */
    private String routeFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created and told of onCreate here; onPostCreate must later call
        // swipeBackHelper.onPostCreate, and disableSwipeGesture depends on this having run.
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();

        // contentLayout must exist before setToolbar or setContentView, since both add children to
        // it, so a subclass may call them only after super.onCreate.
        if (contentLayout == null) {
            contentLayout = new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
        }

        bus = AppComponents.getInstance().getBus();
        // A non-empty "title" extra on the starting intent becomes the activity title. No toolbar
        // exists yet at this point, so only the platform title is set, and any exception thrown by
        // setTitle is swallowed.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            try {
                setTitle(getIntent().getStringExtra("title"));
            } catch (Exception ex) {
                //nop
            }
        }
        // A zero elevation removes the action bar shadow on API 21 and later, where elevation
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        // Pushed here and removed in onDestroy, so the stack holds each activity from its creation
        // until its destruction.
        ActivityStack.push(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        // A view missing from the activity's own hierarchy is looked up in the swipe-back helper,
        // and null is returned while the helper is not yet created.
        View v = super.findViewById(id);
        return v != null ? v : swipeBackHelper != null ? swipeBackHelper.findViewById(id) : null;
    }

    /**
     * Works only after onCreate; before that, swipeBackHelper is null and this call throws
     * NullPointerException.
     */
    public final void disableSwipeGesture() {
        this.swipeBackHelper.getSwipeBackLayout().setEnableGesture(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Created on first use; wrapContentView and every show*State method share this one controller.
     */
    public final PageStateController getStatusView() {
        if (this.statusView == null) {
            this.statusView = new PageStateController(this);
        }

        return this.statusView;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // An activity started directly from here did not come from a fragment, so any recorded
        // fragment is dropped and will not receive this result.
        pendingFragment = null;
        // Example: with routeFrom empty and a toolbar titled "Settings", the extra is "Settings";
        // with neither, it is the empty string.
        intent.putExtra("route_from", !TextUtils.isEmpty(routeFrom) ? routeFrom
                : toolbarHelper != null ? toolbarHelper.titleView.getText() + "" : "");
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Both branches call the superclass directly, which skips this class's override, so no
        // route_from extra is added. A requestCode of -1 means no result is expected, so the
        // fragment is recorded only for other codes.
        if (requestCode == -1) {
            super.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
            pendingFragment = fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share account manager first, whatever its request code.
        SinaShareAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // The recorded fragment receives the result once; clearing it keeps a later result from
        // reaching the same fragment.
        if (pendingFragment != null) {
            pendingFragment.onActivityResult(requestCode, resultCode, data);
            pendingFragment = null;
        }
    }

    /**
     * Passes 0 and no listener, so text styles get an empty right text and icon styles get
     * resource 0.
     */
    public final void setToolbar(ToolbarStyle style, CharSequence title) {
        setToolbar(style, title, 0, null);
    }

    /**
     * For text styles the int is the string resource id of the right text, and 0 (as the short
     * overload passes) leaves it empty. For icon styles it is used as a drawable resource id. Any
     * other style throws IllegalArgumentException.
     */
    public final void setToolbar(ToolbarStyle style, CharSequence title, int rightResOrText, View.OnClickListener rightOnClick) {
        // The branches differ in the left icon (back or close), the left click listener, and
        // whether the right side shows text, an icon or nothing.
        ToolbarBuilder builder;
        if (style == ToolbarStyle.TITLE_TEXT) {
            builder = new ToolbarBuilder(this)
                    .leftVisible(false)
                    .rightVisible(true)
                    .rightText(rightResOrText != 0 ? getString(rightResOrText) : "")
                    .rightIcon(null)
                    .rightClick(rightOnClick)
                    .titleText(title);
        } else if (style == ToolbarStyle.RETURN_TITLE) {
            builder = new ToolbarBuilder(this)
                    .leftVisible(true)
                    .leftIconRes(R.drawable.img_title_back)
                    .leftClick(ReturnClickListener.create(BaseActivity.this))
                    .rightVisible(false)
                    .titleText(title);
        } else if (style == ToolbarStyle.RETURN_TITLE_TEXT) {
            builder = new ToolbarBuilder(this)
                    .leftVisible(true)
                    .leftIconRes(R.drawable.img_title_back)
                    .leftClick(CloseClickListener.create(BaseActivity.this))
                    .rightVisible(true)
                    .rightText(rightResOrText != 0 ? getString(rightResOrText) : "")
                    .rightIcon(null)
                    .rightClick(rightOnClick)
                    .titleText(title);
        }
        //左图右图样式icon
        else if (style == ToolbarStyle.RETURN_TITLE_ICON) {
            builder = new ToolbarBuilder(this)
                    .leftVisible(true)
                    .leftIconRes(R.drawable.img_title_back)
                    .leftClick(ReturnTitleIconClickListener.create(BaseActivity.this))
                    .rightVisible(true)
                    .rightText("")
                    .rightIconRes(rightResOrText)
                    .rightClick(rightOnClick)
                    .titleText(title);
        } else if (style == ToolbarStyle.CLOSE_TITLE) {
            builder = new ToolbarBuilder(this)
                    .leftVisible(true)
                    .leftText("")
                    .leftIconRes(R.drawable.icon_close)
                    .leftClick(CloseTitleClickListener.create(BaseActivity.this))
                    .rightVisible(false)
                    .titleText(title);
        }
        //关闭图标加文字
        else if (style == ToolbarStyle.CLOSE_TITLE_TEXT) {
            builder = new ToolbarBuilder(this)
                    .leftVisible(true)
                    .leftText("")
                    .leftIconRes(R.drawable.icon_close)
                    .leftClick(LeftClickListener.create(BaseActivity.this))
                    .rightVisible(true)
                    .rightText(rightResOrText != 0 ? getString(rightResOrText) : "")
                    .rightIcon(null)
                    .rightClick(rightOnClick)
                    .titleText(title);
        }
        //关闭左图右图样式
        else if (style == ToolbarStyle.CLOSE_TITLE_ICON) {
            builder = new ToolbarBuilder(this)
                    .leftVisible(true)
                    .leftText("")
                    .leftIconRes(R.drawable.icon_close)
                    .leftClick(CloseTitleIconClickListener.create(BaseActivity.this))
                    .rightVisible(true)
                    .rightText("")
                    .rightIconRes(rightResOrText)
                    .rightClick(rightOnClick)
                    .titleText(title);
        } else {
            throw new IllegalArgumentException("style参数非法，不支持该toolbar样式");
        }

        // This check runs after the builder is made, so an unsupported style is reported ahead of
        // a late call; in either case nothing is added to the layout.
        if (this.contentSet) {
            throw new UnsupportedOperationException("setToolbar方法必须在setContentView之前调用！");
        }

        this.toolbarHelper = builder;
        if (toolbarHelper != null) {
            // The toolbar becomes contentLayout's first child, with the actionbar_height dimension
            // as its height, so the content frame added afterwards sits below it.
            contentLayout.addView(toolbarHelper.getToolbar(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.actionbar_height)));
            setSupportActionBar(toolbarHelper.getToolbar());
            // The builder shows the title in its own title view, so the action bar's built-in
            // title is turned off to avoid showing it twice.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        // The current action bar is hidden, and the delegate's private fields are then reset by
        // reflection so that it treats the window as having no action bar before the toolbar is
        // installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // reset the delegate's action bar state via reflection
        Class<?> delegateClazz = null;
        Class<?> temp = getDelegate().getClass();
        // Walks up from the delegate's runtime class to the class with that name. If none is
        // found, no field is reset; if setting a field fails, the failure is only printed.
        while (temp != null) {
            if (temp.getName().equals("android.support.v7.app.AppCompatDelegateImplBase")) {
                delegateClazz = temp;
                break;
            }
            temp = temp.getSuperclass();
        }
        if (delegateClazz != null) {
            try {
                Field mHasActionBarField = delegateClazz.getDeclaredField("mHasActionBar");
                mHasActionBarField.setAccessible(true);
                mHasActionBarField.setBoolean(getDelegate(), false);

                Field mWindowNoTitleField = delegateClazz.getDeclaredField("mWindowNoTitle");
                mWindowNoTitleField.setAccessible(true);
                mWindowNoTitleField.setBoolean(getDelegate(), true);

                Field mActionBarField = delegateClazz.getDeclaredField("mActionBar");
                mActionBarField.setAccessible(true);
                mActionBarField.set(getDelegate(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null toolbar leaves the old action bar hidden and installs none.
        if (toolbar != null) {
            super.setSupportActionBar(toolbar);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own LayoutParams, so match-parent
        // params are used in their place.
        View contentView = getLayoutInflater().inflate(layoutResID, null);
        wrapContentView(contentView, matchParentParams());
        this.contentSet = true;
    }

    @Override
    public void setContentView(View view) {
        wrapContentView(view, matchParentParams());
        this.contentSet = true;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        wrapContentView(view, params);
        this.contentSet = true;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike the platform method, this appends the view below the existing children of the
        // vertical contentLayout instead of laying it over them, and it leaves contentSet
        // unchanged.
        contentLayout.addView(view, params);
        super.setContentView(contentLayout, matchParentParams());
    }

    /**
     * Each call appends another FrameLayout to contentLayout, so calling setContentView twice
     * stacks two content frames. The page view goes into its own FrameLayout, and only that frame
     * is handed to the status controller, which is then set to show content.
     */
    private void wrapContentView(View contentView, ViewGroup.LayoutParams params) {
        this.contentView = contentView;

        FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.addView(contentView, params);

        this.contentLayout.addView(contentLayout, matchParentParams());

        super.setContentView(this.contentLayout, matchParentParams());

        getStatusView().setContainerView(contentLayout);
        getStatusView().showContent();
    }

    private static ViewGroup.LayoutParams matchParentParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before setToolbar, as with onCreate's title extra, there is no builder, and only the
        // platform title changes.
        if (toolbarHelper != null) {
            toolbarHelper.titleText(title);
        }

        super.setTitle(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserActionManager.getInstance(this).getApi().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserActionManager.getInstance(this).getApi().onResume(this);
    }

    @Override
    protected void onStart() {
        // Each start reports foreground and each stop reports background. When one activity
        // replaces another, the new one's onStart runs before the old one's onStop.
        AppForegroundMonitor.getInstance().onAppForeground();
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppForegroundMonitor.getInstance().onAppBackground();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are cancelled and the dialog dismissed before super.onDestroy, so neither
        // outlives the activity.
        unsubscribeAll();
        dismissLoadingDialog();
        ActivityStack.remove(this);
        super.onDestroy();
    }

    public final void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    private void unsubscribeAll() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            backToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through backToHome and is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void backToHome() {
        // When this is the last activity in its task and is not the home page, the home page is
        // started first so the task is left with it. In every case the activity finishes.
        if (isTaskRoot() && !getClass().getName().equals(HomeActivity.class.getName())) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

        finish();
    }

    public final ToolbarBuilder getToolbarHelper() {
        return toolbarHelper;
    }

    public final void showLoadingDialog(String content, boolean cancelable) {
        // Any shown dialog is dismissed first; because dismissal nulls the field, each call builds
        // a fresh LoadingDialog. Nothing is shown while the activity is finishing.
        dismissLoadingDialog();
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        loadingDialog.show(content, cancelable, ActivityCancelListener.create(this));
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public final void showSuccessToast(String message) {
        ToastUtils.showToast(this, message, R.drawable.icon_toast_success);
    }

    public final void showSuccessToast(int resId) {
        String message = this.getString(resId);
        showSuccessToast(message);
    }

    public final void showErrorToast(String message) {
        ToastUtils.showToast(this, message, R.drawable.icon_toast_fail);
    }

    public final void showErrorToast(int resId) {
        String message = this.getString(resId);
        showErrorToast(message);
    }

    public final void showError(Throwable e) {
        handleError(e);
    }

    public final void showLoadingState() {
        getStatusView().showLoading();
    }

    public final void showEmptyState() {
        getStatusView().showEmpty();
    }

    public final void showContentState() {
        getStatusView().showContent();
    }

    public final void showErrorState() {
        getStatusView().showError();
    }

    // The names below are the ones the pages call; each is the member above it names.

    public final void showLoading(String content, boolean cancelable) {
        showLoadingDialog(content, cancelable);
    }

    public final void showProgress(String content, boolean cancelable) {
        showLoadingDialog(content, cancelable);
    }

    public final void showProgressDialog(String content, boolean cancelable) {
        showLoadingDialog(content, cancelable);
    }

    public final void hideLoading() {
        dismissLoadingDialog();
    }

    public final void dismissProgress() {
        dismissLoadingDialog();
    }

    public final void dismissProgressDialog() {
        dismissLoadingDialog();
    }

    public final void showLoading() {
        showLoadingState();
    }

    public final void showLoadingView() {
        showLoadingState();
    }

    public final void showContent() {
        showContentState();
    }

    public final void showContentView() {
        showContentState();
    }

    public final void showEmpty() {
        showEmptyState();
    }

    public final void showEmptyView() {
        showEmptyState();
    }

    public final void showError() {
        showErrorState();
    }

    public final void showErrorView() {
        showErrorState();
    }

    public final PageStateController getLoadingLayout() {
        return getStatusView();
    }

    public final void initToolbar(ToolbarStyle style, CharSequence title) {
        setToolbar(style, title);
    }

    public final void showToast(String message) {
        ToastUtils.show(this, message, -1);
    }

    public final void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Always dismisses the loading dialog. Handled HttpExceptions show nothing. A
     * RetrofitError whose cause is a SerializableCastException shows the cause's message, and any
     * other RetrofitError shows the generic network message. Other throwables show no toast. A
     * null e throws NullPointerException, because assertions are off by default on Android.
     */
    public final void handleError(Throwable e) {
        dismissLoadingDialog();

        assert e != null;
        if (e instanceof HttpException) {
            if (!((HttpException) e).isHandled()) {
                showErrorToast(e.getMessage());
            }
        } else if (e instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) e;
            Throwable cause = retrofitError.getCause();
            if (cause != null && cause instanceof SerializableCastException) {
                showErrorToast(cause.getMessage());
            } else {
                showErrorToast(this.getString(R.string.error_string_retrofit_network));
                if (!retrofitError.isNetworkError()) {
                    retrofitError.getMessage();
                }
            }
        } else {
            e.getMessage();
        }
    }
}
