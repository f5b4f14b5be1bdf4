/*
 * A parsed JSON object or array. Every read is null-safe: a missing key gives "", 0, false or an
 * empty JsonData, and parse never returns null.
 */
package com.bugtags.library.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;

public class JsonData {
    /**
     * Always a JSONObject or a JSONArray, since parse and wrap store nothing else.
     */
    private final Object node;

    private JsonData(Object node) {
        this.node = node;
    }

    public static JsonData parse(String json) {
        try {
            String s = json == null ? "" : json.trim();
            // A leading bracket selects array parsing. Anything else is parsed as an object, and
            // any parse failure falls back to an empty object.
            return new JsonData(s.startsWith("[") ? new JSONArray(s) : new JSONObject(s));
        } catch (JSONException e) {
            return new JsonData(new JSONObject());
        }
    }

    private static JsonData wrap(Object value) {
        // Strings, numbers and null become an empty object, so chained reads such as
        // getJson("a").getJson("b") never meet null.
        return new JsonData(value instanceof JSONObject || value instanceof JSONArray ? value : new JSONObject());
    }

    private JSONObject object() {
        // On an array, key reads see a fresh empty object and so give the defaults.
        return node instanceof JSONObject ? (JSONObject) node : new JSONObject();
    }

    public int length() {
        return node instanceof JSONArray ? ((JSONArray) node).length() : ((JSONObject) node).length();
    }

    public JsonData get(int index) {
        // opt gives null for an index out of range, which wrap turns into an empty object.
        return wrap(node instanceof JSONArray ? ((JSONArray) node).opt(index) : null);
    }

    public JsonData getJson(String key) {
        return wrap(object().opt(key));
    }

    public JsonData getJsonObject(String key) {
        return getJson(key);
    }

    public JsonData getJsonData(String key) {
        return getJson(key);
    }

    public String getString(String key) {
        return object().optString(key, "");
    }

    public int getInt(String key) {
        // org.json's optInt also converts numeric strings, and gives 0 when the key is missing or
        // not a number.
        return object().optInt(key);
    }

    public long getLong(String key) {
        return object().optLong(key);
    }

    public double getDouble(String key) {
        return object().optDouble(key, 0.0);
    }

    public boolean getBoolean(String key) {
        return object().optBoolean(key);
    }

    /** A link of the "urls" object, e.g. "my" for the member's own issues. */
    public String getUrl(String name) {
        // For example, with {"urls": {"my": "..."}} getUrl("my") gives that link, and with no urls
        // object it gives "".
        return getJson("urls").getString(name);
    }

    public boolean has(String key) {
        return object().has(key);
    }

    public Iterator<String> keys() {
        // An array has no keys, so it gets an empty iterator.
        return node instanceof JSONObject ? ((JSONObject) node).keys() : Collections.<String>emptyIterator();
    }

    public void put(String key, boolean value) {
        try {
            object().put(key, value);
        } catch (JSONException e) {
            // A failed write is logged and dropped rather than thrown.
            DebugLogger.error(this, e.toString());
        }
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
