/*
 * Holds two shared Gson instances and bridges org.json objects to Android. putValue turns the
 * checked JSONException into an unchecked one, and putExtras copies a flat object into intent
 * extras.
 */
package com.renrario.watching.utils;

import android.content.Intent;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class JsonUtils {

    public static final Gson gson = new Gson();

    /**
     * Parses API responses.
     */
    public static final Gson apiGson = new Gson();

    public static void putValue(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            // JSONObject.put rejects, for example, a NaN or infinite Double; callers then see an
            // IllegalArgumentException carrying the original cause.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Each key of the object becomes an extra; numbers and booleans keep their type.
     */
    public static void putExtras(Intent intent, JSONObject object) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value != null && value != JSONObject.NULL) {
                intent.putExtra(key, value.toString());
            }
        }
    }
}
