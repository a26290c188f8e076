package com.renrario.watching;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * The API stand-in for tests: one per test run, on the port of the app's api_host_url setting.
 */
public final class StandIn {

    private static ApiServer server;

    /**
     * Also grants what the app's HTTP client reads on every call (the device id needs
     * READ_PHONE_STATE), as an installer would.
     */
    public static synchronized ApiServer server() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        if (server == null) {
            Uri host = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_host_url));
            try {
                server = ApiServer.start(host.getPort(), "stubs/standin/seed.json");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Runs the main looper, 50 ms of clock at a time, until the condition holds; replies arrive on
     * other threads.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private StandIn() {
    }
}
