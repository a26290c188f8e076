/*
 * Holds one named event with a numeric code, a timestamp, text content and a parameter map. The
 * shorter constructors chain into the full one. Where a value is not given, code becomes 0, time
 * the current epoch milliseconds, content an empty string and params a new HashMap. addParam
 * writes into that map and returns the same event for chaining, so params must be a non-null,
 * mutable map.
 */
package com.renrario.watching.log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Event implements Serializable {
    public int code;
    public String name;
    public long time;
    public String content;
    public Map params;

    public Event(int code, String name, long time, String content, Map params) {
        this.code = code;
        this.name = name;
        this.time = time;
        this.content = content;
        this.params = params;
    }

    public Event(int code, String name, String content, Map params) {
        this(code, name, System.currentTimeMillis(), content, params);
    }

    public Event(String name, String content) {
        this(0, name, content, new HashMap());
    }

    public Event(String name, Map params) {
        this(0, name, "", params);
    }

    public Event(String name) {
        this(name, new HashMap());
    }

    public Event addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }
}
