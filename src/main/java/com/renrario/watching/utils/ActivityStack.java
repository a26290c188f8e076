/*
 * Keeps the app's activities most-recent-first as weak references, so finished activities can be
 * collected. push moves an activity to the front, remove drops the front entry only when it
 * matches, and top returns the front after pruning cleared references.
 */
package com.renrario.watching.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public final class ActivityStack {

    private static List<WeakReference<Activity>> activities = new LinkedList<WeakReference<Activity>>();

    public static void push(Activity activity) {
        for (WeakReference<Activity> weakRef : activities) {
            if (weakRef.get() == activity) {
                // Breaking right after the removal stops the for-each iterator from being used on
                // the changed list.
                activities.remove(weakRef);
                break;
            }
        }
        removeFinished();
        activities.add(0, new WeakReference<Activity>(activity));
    }

    public static void remove(Activity activity) {
        if (activities.size() > 0) {
            if (activities.get(0).get() == activity) {
                activities.remove(0);
            } else {
                // When the activity is not at the front, it is not searched for; only cleared
                // references are dropped.
                removeFinished();
            }
        }
    }

    private static void removeFinished() {
        for (int i = 0; i < activities.size(); ++i) {
            if (activities.get(i).get() == null) {
                activities.remove(i);
                // Steps the index back so the element that shifted into this slot is checked too.
                --i;
            }
        }
    }

    public static Activity top() {
        removeFinished();
        return (activities.size() > 0) ? activities.get(0).get() : null;
    }
}
