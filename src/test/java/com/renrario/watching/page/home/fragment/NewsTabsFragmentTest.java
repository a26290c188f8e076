/*
 * Checks where HomeActivity's news tabs come from. They come from channels synced from ApiServer
 * by ConfigSyncService or, when no sync has run, from the bundled channels.json asset. openHome
 * starts Home and waits for the shown NewsListFragment to have rows. shownPage finds that fragment
 * among each tab's child fragments, items reads the News ids from its list adapter, and tabTitles
 * reads the labels of the tab strip. closeHome destroys Home after each test so its pages stop
 * receiving events from the app-wide bus in later tests.
 */
package com.renrario.watching.page.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.app.config.ConfigSyncService;
import com.renrario.watching.model.News;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.news.fragment.NewsListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTabsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /** Closes Home, whose pages would otherwise go on listening on the app-wide bus. */
    @After
    public void closeHome() {
        if (homeController != null) {
            // Runs pause, stop and destroy in lifecycle order, and is skipped when a test never
            // opened Home.
            homeController.pause().stop().destroy();
        }
    }

    /** Starts Home and waits until the shown channel's list has rows. */
    private NewsListFragment openHome() {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        // Waits for both the page's view and at least one row, so callers always get a loaded
        // list.
        StandIn.idleUntil(() -> shownPage() != null && items(shownPage()).size() > 0);
        return shownPage();
    }

    private NewsListFragment shownPage() {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                // The user-visible hint picks out the shown page from the others a pager keeps,
                // and the view check excludes pages without an inflated view.
                if (page.getUserVisibleHint() && page.getView() != null) {
                    // The cast assumes that every child page of a tab is a NewsListFragment.
                    return (NewsListFragment) page;
                }
            }
        }
        return null;
    }

    private static List<String> items(NewsListFragment page) {
        PullToRefreshListView refresh = (PullToRefreshListView) page.getView().findViewById(R.id.refresh_list_view);
        ListAdapter adapter = refresh.getRefreshableView().getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter entries that are not News are skipped, so the ids correspond to news rows
            // only.
            if (adapter.getItem(i) instanceof News) {
                ids.add(((News) adapter.getItem(i)).newsId);
            }
        }
        return ids;
    }

    private List<String> tabTitles() {
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.news_menu_indicator);
        // The strip's first child holds one TextView per tab, in display order.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static List<String> names(Iterable<JsonElement> channels) {
        List<String> names = new ArrayList<>();
        for (JsonElement channel : channels) {
            // Each channel object must have a string name field.
            names.add(channel.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    @Test
    public void syncedChannelsBecomeTheTabsAndTheFirstChannelFillsTheList() {
        JsonObject added = new JsonObject();
        // An extra channel is added to the server's list, and the finally block removes it again
        // so later tests see the server's own channels.
        added.addProperty("id", 4);
        added.addProperty("name", "体育");
        added.addProperty("type_name", "news");
        server.channels.add(added);
        try {
            // startCommand(0, 1) delivers one start with flags 0 and start id 1, and the wait
            // below lasts until the service stops itself.
            ServiceController<ConfigSyncService> sync = Robolectric.buildService(ConfigSyncService.class).create().startCommand(0, 1);
            StandIn.idleUntil(() -> shadowOf(sync.get()).isStoppedBySelf());

            NewsListFragment first = openHome();
            assertEquals(names(server.channels), tabTitles());
            JsonObject firstChannel = server.channels.get(0).getAsJsonObject();
            // The page shown first belongs to the first server channel.
            assertEquals(firstChannel.get("id").getAsInt(), first.channel.id);
            List<String> expected = new ArrayList<>();
            // The expected ids are the server items whose channel_id matches, taken in the order
            // server.items yields them, and the list must show them in that order.
            for (JsonObject item : server.items.values()) {
                if (item.get("channel_id").equals(firstChannel.get("id"))) {
                    expected.add(item.get("item_id").getAsString());
                }
            }
            assertEquals(expected, items(first));
        } finally {
            server.channels.remove(added);
        }
    }

    @Test
    public void withoutSyncedChannelsTheTabsComeFromTheBundledList() throws Exception {
        // The bundled asset is read as UTF-8 JSON holding a channels array.
        JsonObject bundled = JsonParser.parseReader(new InputStreamReader(app.getAssets().open("channels.json"), "UTF-8")).getAsJsonObject();

        // No sync runs in this test, so Home builds its tabs from the asset.
        openHome();

        assertEquals(names(bundled.getAsJsonArray("channels")), tabTitles());
    }

    @Test
    public void tappingTheShownChannelsTabAgainFetchesItAgain() {
        NewsListFragment first = openHome();
        List<String> before = items(first);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.news_menu_indicator)).getChildAt(0);

        // Tab 0 is the one already shown, and clicking it again fetches that channel once more.
        tabs.getChildAt(0).performClick();
        StandIn.idleUntil(() -> items(first).size() > before.size());

        List<String> after = items(first);
        // The earlier rows must end the list, with new rows placed ahead of them. For example,
        // with 3 rows before and 6 after, after[3..6) must equal before.
        assertEquals(before, after.subList(after.size() - before.size(), after.size()));
    }
}
