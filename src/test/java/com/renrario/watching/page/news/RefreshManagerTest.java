package com.renrario.watching.page.news;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.page.home.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshManagerTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    /** The list of each channel page, the one in view first, once all of them show items. */
    private static List<ListView> lists(HomeActivity home) {
        List<ListView> lists = new ArrayList<>();
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page.getView() == null) {
                    return null;
                }
                ListView list = (ListView) page.getView().findViewById(android.R.id.list);
                if (list.getAdapter().getCount() < 2) {
                    return null;
                }
                lists.add(page.getUserVisibleHint() ? 0 : lists.size(), list);
            }
        }
        return lists.size() > 1 ? lists : null;
    }

    /** An app-wide bus that no page of a Home left open by other tests listens on. */
    private static void freshBus() throws Exception {
        Field bus = AppComponents.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(AppComponents.getInstance(), null);
    }

    @Test
    public void aFeedNotRefreshedForFiveMinutesMarksTheNewsTabUntilItIsRefreshed() throws Exception {
        freshBus();
        ActivityController<HomeActivity> earlier = Robolectric.buildActivity(HomeActivity.class).setup();
        StandIn.idleUntil(() -> lists(earlier.get()) != null);
        earlier.pause().stop().destroy();
        // the app starts again: nothing refreshed in this process yet, the feed comes from the cache
        RefreshManager.lastRefreshTime = 0;

        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = again.get();
        View newsTab = ((ViewGroup) home.findViewById(R.id.TabPageIndicator)).getChildAt(0);
        View marker = newsTab.findViewById(R.id.view_tab_marker);
        StandIn.idleUntil(() -> lists(home) != null && marker.getVisibility() == View.VISIBLE);
        ListView shown = lists(home).get(0);
        int count = shown.getCount();

        newsTab.performClick();
        // the marker and the list change on two separate main-thread callbacks, in either order
        StandIn.idleUntil(() -> marker.getVisibility() == View.GONE && shown.getCount() > count);
        again.pause().stop().destroy();
    }
}
