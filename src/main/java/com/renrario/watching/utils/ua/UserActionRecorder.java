/*
 * Thin layer over the Umeng MobclickAgent analytics calls, giving the tracker page timing, plain
 * events, attributed events, and attributed events with a numeric value. Each method synchronizes
 * on the recorder instance, so calls through one tracker never overlap.
 */
package com.renrario.watching.utils.ua;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class UserActionRecorder {
    protected final synchronized void startPageTracking(Context context) {
        MobclickAgent.onResume(context);
    }

    protected final synchronized void endPageTracking(Context context) {
        MobclickAgent.onPause(context);
    }

    protected final synchronized void recordEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }

    protected final synchronized void recordEventWithMap(Context context, String id, HashMap<String, String> map) {
        MobclickAgent.onEvent(context, id, map);
    }

    /**
     * val is the event's numeric measure, such as a reading duration.
     */
    protected final synchronized void recordEventWithMapAndValue(Context context, String id, HashMap<String, String> map, int val) {
        MobclickAgent.onEventValue(context, id, map, val);
    }
}
