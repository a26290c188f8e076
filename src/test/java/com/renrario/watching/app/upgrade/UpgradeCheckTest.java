/*
 * Checks the app's upgrade flow against the release that the test API server returns from
 * /sys/check_update. A manual check from the mine tab either opens an offer dialog, whose confirm
 * starts UpdateService to fetch and open the package, or shows an up-to-date toast. The launch
 * check from HomeActivity stays quiet unless the release is forced. Further tests cover a
 * two-digit version part, a failed download and the restart policy of both download services. Each
 * test swaps server.release, and tearDown puts the seed value back, since the server lives for the
 * whole run.
 */
package com.renrario.watching.app.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.api.SysApiService;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.utils.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    private ApiServer server;
    private JsonObject seedRelease;

    @Before
    public void setUp() {
        server = StandIn.server();
        seedRelease = server.release;
    }

    @After
    public void tearDown() {
        server.release = seedRelease;
    }

    /**
     * Builds a check_update reply: update 1 gives an ordinary offer and update 2 a forced one, as
     * the tests below show, and the "||" in the content marks a line break.
     */
    private static JsonObject release(int update, String version) {
        JsonObject release = new JsonObject();
        release.addProperty("update", update);
        release.add("release", new JsonObject());
        release.getAsJsonObject("release").addProperty("version", version);
        release.getAsJsonObject("release").addProperty("content", "修复已知问题||优化加载速度");
        return release;
    }

    /**
     * The toast uses a custom view, so its text is read from that view's title field and not from
     * the toast itself.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wait_dialog_toast_title)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void checkFromTheMineTabOffersANewerReleaseOrSaysUpToDate() throws Exception {
        // Mounted storage gives UpdateService somewhere to save the package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no release, HomeActivity's own launch check offers nothing, and the request count
        // taken here lets the wait below count only checks made after this point.
        server.release = null;
        int asked = server.requests.size();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.TabPageIndicator)).getChildAt(2).performClick();
        StandIn.idleUntil(() -> home.findViewById(R.id.ll_upgrade_check) != null
                && server.requests.subList(asked, server.requests.size()).contains("/sys/check_update"));
        // The newer release is set only after the mine tab's own check has been sent, so only the
        // click below sees it.
        server.release = release(1, "2.0.1");

        home.findViewById(R.id.ll_upgrade_check).performClick();
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View content = dialog.findViewById(R.id.btn_dialog_confirm).getRootView();
        assertEquals("检查到新版本2.0.1", text(content, R.id.title));
        // The two "||"-separated parts of the content are shown on two lines.
        assertEquals("修复已知问题\n优化加载速度", text(content, R.id.message));
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals(server.url() + "/files/watching.apk", download.getStringExtra("url"));
        // Running the service it was asked to start downloads the package, then opens it with
        // ACTION_VIEW; the saved bytes must be the server's body for 2.0.1.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        File apk = new File(TTYCApplication.getAppDir(home) + "/update/zaikan.apk");
        StandIn.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals("release 2.0.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // 2.0.0 is not taken as newer, so the same click now ends with the up-to-date toast and no
        // dialog left showing.
        server.release = release(1, "2.0.0");
        home.findViewById(R.id.ll_upgrade_check).performClick();
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已是最新版本无需更新", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeChecksQuietlyButAForcedReleaseStillAsks() {
        server.release = release(1, "2.0.0");
        // UpgradeChecker is one shared instance, so lastResult is cleared first; its turning
        // non-null shows that the launch check has finished.
        UpgradeChecker.getInstance().lastResult = null;
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandIn.idleUntil(() -> UpgradeChecker.getInstance().lastResult != null);
        // A non-forced release found by the launch check brings neither a toast nor a dialog.
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.release = release(2, "2.0.1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forced release shows its own title and hides the cancel button, so the only way out is
        // to confirm.
        assertEquals("新版本发布", text(dialog.findViewById(R.id.btn_dialog_confirm).getRootView(), R.id.tv_dialog_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_cancel).getVisibility());
        // Its dismissal exits the app: only the confirm button's own work is looked at here.
        dialog.setOnDismissListener(null);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(UpdateService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aReleaseWithATwoDigitVersionPartIsOffered() {
        // Compared as text, "10.0.0" would sort below "2.0.0" and not be offered; the dialog shows
        // that the parts are compared as numbers.
        server.release = release(1, "10.0.0");
        UpgradeChecker.getInstance().lastResult = null;
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandIn.idleUntil(() -> UpgradeChecker.getInstance().lastResult != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检查到新版本10.0.0", text(dialog.findViewById(R.id.btn_dialog_confirm).getRootView(), R.id.title));
    }

    @Test
    public void aFailedDownloadStopsTheServiceAndAKilledOneGetsItsUrlBack() {
        // With no external storage there is nowhere to save the package: the download fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent download = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("url", server.url() + "/files/watching.apk");
        UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
        // START_REDELIVER_INTENT means that if the system kills the service, it is restarted with
        // this intent and its url; the wait then shows that the failed download stops the service.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(download, 0, 1));
        StandIn.idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theDownloadManagerVariantIsNotRestartedWithoutItsIntent() {
        SysApiService.UpdateResult result = new SysApiService.UpdateResult();
        result.release = new SysApiService.UpdateRelease();
        result.release.url = server.url() + "/files/watching.apk";
        Intent upgrade = new Intent(RuntimeEnvironment.getApplication(), UpgradeService.class).putExtra("UpdateResult", result);
        UpgradeService service = Robolectric.buildService(UpgradeService.class, upgrade).create().get();
        // START_NOT_STICKY means this variant is not restarted after being killed unless it is
        // started again with a new intent.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(upgrade, 0, 1));
    }
}
