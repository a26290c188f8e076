/*
 * Drives the app's push handling in Robolectric against the server that StandIn.server() starts,
 * whose pushBindings map is keyed by AppConstants.deviceId. Intents with action 10002 bind a
 * client id as a "getui" token, and a later login adds the user's id to that binding. Intents with
 * action 10001 carry a JSON payload that becomes a notification opening NewsDetailActivity, unless
 * the payload has no type. PushTargetActivity turns a target into either an app route or a browser
 * view. Message's own Gson deserializer is also checked on a system message.
 */
package com.renrario.watching.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.renrario.watching.StandIn;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.app.AppConstants;
import com.renrario.watching.page.home.activity.HomeActivity;
import com.renrario.watching.page.login.LoginActivity;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.push.receiver.GeTuiPushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        // The server is kept in a field so the tests can read what the app posted to pushBindings.
        server = StandIn.server();
    }

    private String sendClientId() {
        // A fresh random id means the wait below can only be met by the token this call sends.
        String clientId = UUID.randomUUID().toString();
        Intent intent = new Intent().putExtra("action", 10002).putExtra("clientid", clientId);
        new GeTuiPushReceiver().onReceive(app, intent);
        // Binding happens in the background, so the test waits until the device's record holds
        // this exact token.
        StandIn.idleUntil(() -> server.pushBindings.containsKey(AppConstants.deviceId)
                && clientId.equals(server.pushBindings.get(AppConstants.deviceId).get("token").getAsString()));
        return clientId;
    }

    @Test
    public void clientIdIsBoundOnTheServer() {
        sendClientId();

        // The same record names the push provider in its "third" field.
        assertEquals("getui", server.pushBindings.get(AppConstants.deviceId).get("third").getAsString());
    }

    @Test
    public void loginBindsTheTokenToTheSignedInUser() {
        String clientId = sendClientId();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login needs an activity, so a fully set-up LoginActivity is passed to doLogin.
        AccountManager.getInstance().doLogin(activity);
        StandIn.idleUntil(() -> AccountManager.getInstance().isUserLogin());
        String userId = AccountManager.getInstance().getUserId();
        StandIn.idleUntil(() -> server.pushBindings.containsKey(AppConstants.deviceId)
                && new JsonPrimitive(userId).equals(server.pushBindings.get(AppConstants.deviceId).get("user_id")));
        // After the user is added, the token bound before login is still in the record.
        assertEquals(clientId, server.pushBindings.get(AppConstants.deviceId).get("token").getAsString());
    }

    @Test
    public void newsPushPostsANotificationThatOpensTheItem() {
        // The content field is itself a JSON string. The notification takes its title and item id
        // from that inner object, not from the outer title.
        String message = "{\"type\":\"news_detail\",\"title\":\"推送\",\"content\":"
                + "\"{\\\"item_id\\\":\\\"n1\\\",\\\"title\\\":\\\"城市公园今年新增三处绿地\\\"}\"}";
        Intent intent = new Intent().putExtra("action", 10001)
                .putExtra("payload", message.getBytes(StandardCharsets.UTF_8));
        // Sent as an explicit broadcast rather than through a direct onReceive call, so
        // Robolectric delivers it.
        app.sendBroadcast(intent.setClass(app, GeTuiPushReceiver.class));
        StandIn.idleUntil(() -> true);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // The notification's PendingIntent must target NewsDetailActivity and carry the inner
        // item_id as news_id.
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("n1", open.getStringExtra("news_id"));
        assertEquals("城市公园今年新增三处绿地", shadowOf(notifications.get(0)).getContentTitle());
    }

    private Intent openTarget(String target) {
        // Only the target varies between calls. The activity has to finish itself, and the intent
        // it started is returned.
        Intent intent = new Intent(app, PushTargetActivity.class)
                .putExtra("message", "{\"type\":\"news_detail\",\"target\":\"" + target + "\"}");
        PushTargetActivity activity = Robolectric.buildActivity(PushTargetActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pushTargetOpensTheRoutedActivityOrTheBrowser() {
        Intent home = openTarget("tthybc://home");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("route"));

        // An http target opens ACTION_VIEW on exactly the same URL.
        Intent browser = openTarget(server.url() + "/share/n1");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "/share/n1", browser.getDataString());
    }

    @Test
    public void pushWithoutATypeRaisesNoNotification() {
        Intent intent = new Intent().putExtra("action", 10001)
                .putExtra("payload", "{\"title\":\"推送\"}".getBytes(StandardCharsets.UTF_8));
        // Called directly, so the receiver finishes before the notification count is read. Without
        // a type, no notification is posted.
        new GeTuiPushReceiver().onReceive(app, intent);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void systemMessageIsReadByItsDeserializer() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Message.class, new Message.MessageDeserializer()).create();
        // Here the type is numeric, unlike the string type in push payloads, and the deserializer
        // fills in title, content and the numeric id.
        Message message = gson.fromJson("{\"type\":31,\"title\":\"系统通知\",\"content\":\"内容\",\"id\":7}", Message.class);

        assertEquals("系统通知", message.title);
        assertEquals("内容", message.content);
        assertEquals(7, message.id);
    }
}
