package com.renrario.watching;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.cache.NewsCache;
import com.renrario.watching.http.RestClientFactory;
import com.renrario.watching.http.ServiceFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import rx.Scheduler;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import standin.ApiServer;

/**
 * The API stand-in for tests: one per test run, on the port of the app's api_host_url setting.
 */
public final class StandIn {

    private static ApiServer server;

    /** The app's new-thread tasks that have not ended. */
    private static final AtomicInteger backgroundTasks = new AtomicInteger();

    /**
     * Also grants what the app's HTTP client reads on every call (the device id needs
     * READ_PHONE_STATE), as an installer would, and starts signed out and with no cached feed as a
     * fresh install does: the account manager and the database outlive a test. Returns once the
     * app's API calls and new-thread work of the tests before have ended: the feed cache they write
     * carries times of their clocks and items of their users, which a test would read as its own.
     */
    public static synchronized ApiServer server() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        if (server == null) {
            ExecutorService pool = Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task);
                thread.setDaemon(true);
                return thread;
            });
            Scheduler counted = Schedulers.from(task -> {
                backgroundTasks.incrementAndGet();
                pool.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        backgroundTasks.decrementAndGet();
                    }
                });
            });
            RxJavaHooks.setOnNewThreadScheduler(scheduler -> counted);
            Uri host = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_host_url));
            try {
                server = ApiServer.start(host.getPort(), "stubs/standin/seed.json");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // API replies arrive on the client's own HTTP threads, and a reply may start new-thread work
        ThreadPoolExecutor http = ReflectionHelpers.getField(
                ReflectionHelpers.getField(AppComponents.getInstance().getApiClient(), "restAdapter"), "httpExecutor");
        idleUntil(() -> http.getActiveCount() == 0 && backgroundTasks.get() == 0 && http.getActiveCount() == 0);
        ReflectionHelpers.setField(AccountManager.getInstance(), "user", null);
        for (int channel = 1; channel <= 3; channel++) {
            new NewsCache(RuntimeEnvironment.getApplication()).trimNews(channel, 0);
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

    /** The API is out of reach from now, as with the network down; returns the client to put back. */
    public static ServiceFactory goOffline() {
        ServiceFactory client = AppComponents.getInstance().getApiClient();
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setField(AppComponents.getInstance(), "apiClient", RestClientFactory.create("http://127.0.0.1:" + port));
        return client;
    }

    public static void goOnline(ServiceFactory client) {
        ReflectionHelpers.setField(AppComponents.getInstance(), "apiClient", client);
    }
}
