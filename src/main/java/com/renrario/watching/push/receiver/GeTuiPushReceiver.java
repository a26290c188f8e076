/*
 * Handles broadcasts from the push SDK by switching on the "action" int in the extras. For 10001
 * it decodes the payload bytes as a JSON Message. When that message is a news_detail with content,
 * it parses the content as News and posts a notification that opens NewsDetailActivity for that
 * news id. For 10002 it hands the "clientid" string to the app's push channel as its token, but
 * only when that channel is a GeTuiChannel. All other actions are ignored.
 */
package com.renrario.watching.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.model.News;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.push.Message;
import com.renrario.watching.push.PushMessageManager;
import com.renrario.watching.push.channel.GeTuiChannel;
import com.renrario.watching.push.channel.PushChannel;
import com.renrario.watching.utils.JsonUtils;

/*
 * 个推回调接收器
 */

public class GeTuiPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("lizard","getui  onReceive");
        Bundle bundle = intent.getExtras();
        assert bundle != null;

        switch (bundle.getInt("action")) {
            // 获取透传数据
            case 10001:
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decodes with the platform default charset.
                    String jsonString = new String(payload);
                    Message message = JsonUtils.gson.fromJson(jsonString, Message.class);

                    if (message != null) {
                        // Whatever the payload said, channel is overwritten with "getui".
                        message.channel = "getui";
                        AppComponents.getInstance().getPushManager();
                        Context appContext = TTYCApplication.getInstance().getApplicationContext();
                        // type is compared ignoring case. Any other type is parsed but shows
                        // nothing.
                        if("news_detail".equalsIgnoreCase(message.type)&&  !TextUtils.isEmpty(message.content)){
                            // content holds a nested JSON string for the News. Its newsId must be
                            // non-null for the extra and hash below.
                            News news = JsonUtils.gson.fromJson(message.content, News.class);

                            Intent appIntent = new Intent(appContext, NewsDetailActivity.class);
                            // NEW_TASK lets the application context start an activity. CLEAR_TOP
                            // removes activities above an existing NewsDetailActivity.
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            appIntent.putExtra("news_id", news.newsId);

                            // The same hash serves as the PendingIntent request code and the
                            // notification id. A repeat push for one news therefore replaces its
                            // notification and, through FLAG_UPDATE_CURRENT, its intent. Two ids
                            // with equal hashes would share one notification.
                            int requestCode = news.newsId.hashCode();

                            PendingIntent appPendingIntent = PendingIntent.getActivity(appContext, requestCode, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
                            builder.setSmallIcon(R.drawable.icon);
                            builder.setTicker(news.title);
                            builder.setContentTitle(news.title);
                            builder.setContentText(news.title);
                            builder.setAutoCancel(true);
                            builder.setSound(Uri.parse("android.resource://" + appContext.getPackageName() + "/" + R.raw.stream_bell));
                            builder.setDefaults(Notification.DEFAULT_VIBRATE);
                            // The light is red, on for 1000 ms and off for 300 ms.
                            builder.setLights(Color.RED, 1000, 300);
                            builder.setContentIntent(appPendingIntent);

                            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.notify(requestCode, builder.build());

                        }
                    }
                }
                break;
            // 获取客户端 ID
            case 10002:
                String clientId = bundle.getString("clientid");

                Log.d("lizard", "getui  cid-->" + clientId);

                PushMessageManager pushManager = AppComponents.getInstance().getPushManager();
                PushChannel channel = pushManager.getChannel();
                if (channel instanceof GeTuiChannel) {
                    // setToken ignores a client id equal, ignoring case, to the stored token, so
                    // repeated deliveries do not resend it.
                    channel.setToken(clientId);
                }

                Log.d("TTYC", "Push cid " + clientId);
                break;
            default:
                break;
        }

    }

}
