/*
 * Drives the app's API client against the ApiServer returned by StandIn.server(), which records
 * each request path and holds channel and user data. Requests go through Retrofit services created
 * by AppComponents' ApiClient, and RxJava subscribers collect each reply or error into a local
 * list. The tests wait with StandIn.idleUntil until that list has an entry before asserting. They
 * cover four things: the device is activated before the first request, a non-zero response code
 * arrives as an ApiException, a login the server no longer knows logs the user out, and
 * ApiOkClient keeps going when the activation it waits on has already finished.
 */
package com.renrario.watching.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.text.TextUtils;

import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.FavoriteApiService;
import com.renrario.watching.api.NewsApiService;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.model.UserInfoResp;
import com.renrario.watching.page.home.model.Channel;
import com.renrario.watching.utils.AppVersionStore;
import com.renrario.watching.utils.exception.ApiException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.Response;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    @Test
    public void channelListArrivesAfterTheDeviceIsActivated() {
        // The subscriber fills this list from another thread, so it is read only after the wait
        // below sees an entry.
        List<List<Channel>> replies = new ArrayList<>();
        AppComponents.getInstance().getApiClient().create(NewsApiService.class).getChannels()
                .subscribe(response -> replies.add(response.data));
        StandIn.idleUntil(() -> !replies.isEmpty());

        assertEquals(server.channels.size(), replies.get(0).size());
        assertEquals("推荐", replies.get(0).get(0).name);
        // Activation stores the device's auto-login user id, and that id must be one the server
        // registered.
        String deviceUser = AppVersionStore.getAutoLoginUserId(RuntimeEnvironment.getApplication());
        assertTrue(server.users.containsKey(deviceUser));
        // Compares the latest occurrence of each path, so the most recent activation must come
        // before the most recent channel request.
        assertTrue(server.requests.lastIndexOf("/user/activate") < server.requests.lastIndexOf("/channel/list"));
    }

    @Test
    public void nonZeroCodeReachesTheSubscriberAsApiException() {
        // The error callback collects the failure, and the success callback does nothing.
        List<Throwable> errors = new ArrayList<>();
        AppComponents.getInstance().getApiClient().create(NewsApiService.class).getNewsDetail("missing")
                .subscribe(response -> { }, errors::add);
        StandIn.idleUntil(() -> !errors.isEmpty());

        ApiException error = (ApiException) errors.get(0);
        // The server's non-zero code is copied unchanged into the exception's code. isHandled
        // stays false because the client took no action of its own for this error.
        assertEquals(10004, error.code);
        assertFalse(error.isHandled());
    }

    @Test
    public void aTicketTheServerNoLongerKnowsLogsTheUserOut() {
        // kept from an earlier sign-in, as the account manager reads it at start: no sign-in runs,
        // so nothing else that follows one asks the server and logs out first
        UserInfoResp forgotten = new UserInfoResp();
        forgotten.user_id = "u-forgotten";
        // The user id is injected into AccountManager's user field, so the client sends it with
        // the request.
        ReflectionHelpers.setField(AccountManager.getInstance(), "user", forgotten);
        List<Throwable> errors = new ArrayList<>();
        AppComponents.getInstance().getApiClient().create(FavoriteApiService.class).getFavorites(null, 10)
                .subscribe(response -> { }, errors::add);
        // The wait covers both the error and the logout, because the logout need not have happened
        // by the time the error reaches the subscriber.
        StandIn.idleUntil(() -> !errors.isEmpty() && !AccountManager.getInstance().isUserLogin());

        ApiException error = (ApiException) errors.get(0);
        assertEquals(10008, error.code);
        // Unlike the previous test, this error comes back marked as handled.
        assertTrue(error.isHandled());
    }

    @Test
    public void aRequestGoesOnWhenItsActivationEndedBeforeItWaits() throws Exception {
        // the activation runs, and has told its end, before the request thread starts to wait
        Object lock = ReflectionHelpers.getStaticField(ApiOkClient.class, "activationLock");
        ApiOkClient client = new ApiOkClient();
        // The client's executor is replaced with one that runs the activation on the calling
        // thread while holding the lock, then waits on the lock until an auto-login id exists. As
        // a result, the activation has finished and signalled before the request thread reaches
        // its own wait.
        ReflectionHelpers.setField(client, "executor", new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable activation) {
                synchronized (lock) {
                    activation.run();
                    try {
                        // The loop only waits while no id is stored. Once activation has stored
                        // one, the loop falls through at once and releases the lock.
                        while (TextUtils.isEmpty(AppVersionStore.getAutoLoginUserId(RuntimeEnvironment.getApplication()))) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is rethrown unchecked so that the overridden execute keeps
                        // its signature.
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        String url = AppComponents.getInstance().getAppConfig().getApiHostUrl() + "/channel/list";
        // The request runs on its own thread inside a FutureTask, so the test can put a time limit
        // on how long it waits.
        FutureTask<Response> call = new FutureTask<>(() -> client.execute(new Request("POST", url, null, new JsonRequestBody("{}"))));
        Thread thread = new Thread(call);
        // A daemon thread means a request that never resumes does not keep the JVM alive after the
        // test ends.
        thread.setDaemon(true);
        thread.start();

        // The ten-second timeout makes a client stuck waiting for an activation signal fail with
        // TimeoutException instead of hanging the run.
        assertEquals(200, call.get(10, TimeUnit.SECONDS).getStatus());
    }
}
