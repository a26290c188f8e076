/*
 * Checks that the config sync service downloads and unpacks the server's resource bundle only when
 * its version is newer than the one stored in preferences. The first test follows the real path:
 * the splash screen starts the service, the test runs that intent to the service's own stopSelf,
 * and then checks the stored version, an unpacked file and the cached channel list against the
 * server's data. A second sync with an unchanged version must send no new download request. The
 * second test swaps in a bundle whose version compares correctly only when parts are taken as
 * numbers.
 */
package com.renrario.watching.app.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.renrario.watching.StandIn;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.common.cache.ConfigCache;
import com.renrario.watching.page.home.model.ChannelWrapper;
import com.renrario.watching.page.welcome.SplashscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /**
     * Runs one sync to its end, since the service is taken as done only once it stops itself.
     */
    private void sync(Intent intent) {
        ConfigSyncService service = Robolectric.buildService(ConfigSyncService.class, intent).create().startCommand(0, 1).get();
        StandIn.idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void newerBundleIsDownloadedAndUnpackedOnce() throws Exception {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        // A one-slot array lets the lambda keep the intent it took, as getNextStartedService hands
        // each intent out only once.
        Intent[] started = new Intent[1];
        StandIn.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(ConfigSyncService.class.getName(), started[0].getComponent().getClassName());

        sync(started[0]);

        String version = server.bundle.get("version").getAsString();
        assertEquals(version, PreferenceManager.getDefaultSharedPreferences(app).getString("zaiso_resource_version", null));
        File index = new File(TTYCApplication.getConfigDir(app), "index.html");
        assertEquals(server.bundle.getAsJsonObject("files").get("index.html").getAsString(),
                new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        assertEquals(server.channels.size(), ConfigCache.defaultConfig(ChannelWrapper.class, false).channels.size());

        // Records where the last bundle download sits in the request log; with the stored version
        // now equal to the server's, a second sync must add none.
        int downloads = server.requests.lastIndexOf("/files/zaiso.zip");
        sync(new Intent(app, ConfigSyncService.class));
        assertEquals(downloads, server.requests.lastIndexOf("/files/zaiso.zip"));
    }

    @Test
    public void aBundleWithATwoDigitVersionPartAndFilesInFoldersIsUnpacked() throws Exception {
        // The server is shared by the whole run, so the seed bundle is put back in finally even
        // when the sync fails.
        JsonObject seed = server.bundle;
        server.bundle = new JsonObject();
        server.bundle.addProperty("version", "1.10.0");
        server.bundle.add("files", new JsonObject());
        server.bundle.getAsJsonObject("files").addProperty("css/site.css", "body {}");
        // Taken part by part as numbers, 10 > 9 makes 1.10.0 newer; taken as text, "1.10.0" sorts
        // before "1.9.0" and would be skipped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("zaiso_resource_version", "1.9.0").apply();
        try {
            sync(new Intent(app, ConfigSyncService.class));
        } finally {
            server.bundle = seed;
        }

        assertEquals("1.10.0", PreferenceManager.getDefaultSharedPreferences(app).getString("zaiso_resource_version", null));
        // A file under a folder checks that the folders inside the bundle are created when it is
        // unpacked.
        File css = new File(TTYCApplication.getConfigDir(app), "css/site.css");
        assertEquals("body {}", new String(Files.readAllBytes(css.toPath()), StandardCharsets.UTF_8));
    }
}
