/*
 * Hosts the news-tabs, video and mine fragments under a TabPageIndicator and switches tabs by
 * showing one fragment and hiding the others. All three fragments are created in onCreate, but
 * each is added to the content frame only the first time its tab is chosen. The activity registers
 * on the shared bus so refresh events toggle the news tab's marker. It starts refresh polling in
 * onCreate and stops it in onDestroy. Back needs a second press within two seconds to finish the
 * activity.
 */
package com.renrario.watching.page.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renrario.watching.R;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.app.upgrade.UpgradeChecker;
import com.renrario.watching.app.upgrade.UpgradePresenter;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.common.activity.Route;
import com.renrario.watching.common.fragment.BaseFragment;
import com.renrario.watching.page.home.TabSwitcher;
import com.renrario.watching.page.home.fragment.MineFragment;
import com.renrario.watching.page.home.fragment.NewsTabsFragment;
import com.renrario.watching.page.home.fragment.VideoFragment;
import com.renrario.watching.page.news.RefreshManager;
import com.renrario.watching.page.news.event.RefreshOvertimeEvent;
import com.renrario.watching.page.news.event.RefreshTriggerEvent;
import com.renrario.watching.page.news.event.RefreshedEvent;
import com.renrario.watching.utils.ResourceUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.widget.TabPageIndicator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

@Route(route = "home")
public class HomeActivity extends BaseActivity implements TabSwitcher {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Index of the selected tab. onSelected compares it with the new index to detect a repeat tap,
     * and onKeyDown uses it to find the visible fragment.
     */
    int currentIndex = 0;
    /**
     * Positions in this list are the tab indices the indicator reports: 0 is news tabs, 1 is video
     * and 2 is mine.
     */
    List<Fragment> fragments = new ArrayList<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        tabIndicator = (TabPageIndicator) findViewById(R.id.TabPageIndicator);
        fragments.add(NewsTabsFragment.newInstance());
        fragments.add(VideoFragment.newInstance());
        fragments.add(MineFragment.newInstance());
        String[] tabNames = getResources().getStringArray(R.array.tab_names);
        int[] normalIcons = ResourceUtils.getResourceIds(this, R.array.tab_icons_normal);
        int[] activeIcons = ResourceUtils.getResourceIds(this, R.array.tab_icons_active);
        List<TabPageIndicator.TabResource> tabResources = new ArrayList<>(0);
        if (tabNames != null && tabNames.length != 0) {
            // normalIcons and activeIcons are read at tabNames' positions, so each must have at
            // least as many entries as tabNames or this loop throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < tabNames.length; i++) {
                tabResources.add(new TabPageIndicator.TabResource(tabNames[i], normalIcons[i], activeIcons[i]));
            }
        }
        tabIndicator.setTabViewResources(tabResources);
        tabIndicator.setTabMenuSelectedListener(new TabPageIndicator.OnTabMenuSelectedListener() {
            @Override
            public void onSelected(int index) {
                // An index outside 0 to size-1 gives null, which skips the add, show and tracking
                // steps below.
                Fragment fragment = (index < 0 || index > fragments.size() - 1) ? null : fragments.get(index);

                // 触发刷新. 点击已经选中的资讯的时候才触发
                if (currentIndex == index && fragment instanceof NewsTabsFragment) {
                    AppComponents.getInstance().getBus().post(new RefreshTriggerEvent());
                }
                // Updated only after the repeat-tap check above, which needs the previous index.
                currentIndex = index;

                if (fragment != null) {
                    // 第一次加载则需要先添加该 fragment
                    if (!fragment.isAdded()) {
                        FragmentTransaction addTransaction = getSupportFragmentManager().beginTransaction();
                        // Added hidden, so the show below tells it (onHiddenChanged) that it
                        // is shown, as on every later switch to its tab.
                        addTransaction.add(R.id.ContentFrame, fragment).hide(fragment);
                        // commitAllowingStateLoss does not throw when the activity's state is
                        // already saved; the change may then be lost on restore.
                        addTransaction.commitAllowingStateLoss();
                    }

                    // Shows only the chosen fragment and hides every other added one, so fragments
                    // that were added stay attached while off screen. Hiding one that was never
                    // added would create it without its views.
                    FragmentTransaction showTransaction = getSupportFragmentManager().beginTransaction();
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment item = fragments.get(i);
                        if (item == fragment) {
                            showTransaction.show(item);
                        } else if (item.isAdded()) {
                            showTransaction.hide(item);
                        }
                    }
                    showTransaction.commitAllowingStateLoss();

                    // Tracks the event on every selection of the video tab, including repeat taps.
                    if (fragment instanceof VideoFragment) {
                        UserActionManager.getInstance(HomeActivity.this).getApi()
                                .trackEvent(HomeActivity.this, "stat_goto_tab_zaisou");
                    }
                }
            }

            @Override
            public boolean onPending(int index) {
                return true;
            }
        });
        tabIndicator.setSelected(currentIndex);

        // Otto delivers events to the @Subscribe methods below only after this call; onDestroy
        // unregisters.
        AppComponents.getInstance().getBus().register(this);
        // Paired with stopPolling in onDestroy, so polling runs for this activity's lifetime.
        RefreshManager.getInstance().startPolling();

        UpgradeChecker.getInstance().setListener(new UpgradePresenter(this, true, false)).checkUpdate();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Saved state is deliberately not restored.
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the user action API; onPause forwards the matching pause.
        UserActionManager.getInstance(this).getApi().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserActionManager.getInstance(this).getApi().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no bus event reaches this activity during teardown.
        AppComponents.getInstance().getBus().unregister(this);
        RefreshManager.getInstance().stopPolling();
        super.onDestroy();
    }

    /**
     * Assigned in onCreate before bus registration, so the subscribers below always find it set.
     */
    TabPageIndicator tabIndicator;

    @Subscribe
    public void onRefreshedEvent(RefreshedEvent event) {
        // A finished refresh hides the news tab's marker; an overtime event shows it again.
        tabIndicator.setMarkerVisible(indexOfFragment(NewsTabsFragment.class), false);
    }

    @Subscribe
    public void onRefreshTimeoverEvent(RefreshOvertimeEvent event) {
        tabIndicator.setMarkerVisible(indexOfFragment(NewsTabsFragment.class), true);
    }

    /**
     * Matches by simple-name suffix, not class equality: VideoFragment.class matches index 1,
     * while a class with the simple name Fragment would match index 0. Returns Integer.MIN_VALUE
     * when nothing matches, and that value is passed unchanged to setMarkerVisible.
     */
    private int indexOfFragment(Class cls) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getClass().getSimpleName().endsWith(cls.getSimpleName())) {
                return i;
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public void setTabMarkerVisible(Class clazz, boolean visible) {
        tabIndicator.setMarkerVisible(indexOfFragment(clazz), visible);
    }

    /**
     * Set by the first back press and cleared 2000 ms later by the posted Runnable.
     */
    boolean exitPending = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Fragment fragment = fragments.get(currentIndex);
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                // Back is consumed here without starting the exit countdown whenever the current
                // BaseFragment reports a toolbar.
                if (baseFragment.hasToolbar()) {
                    return true;
                }
            }
            if (exitPending) {
                finish();
            } else {
                exitPending = true;
                Toast toast = Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 300);
                toast.show();
                // The Handler binds to the calling thread's looper, which is the main thread in
                // onKeyDown, so the reset runs there after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
            // Returning true stops the default back handling, so the first press only shows the
            // toast and does not finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
