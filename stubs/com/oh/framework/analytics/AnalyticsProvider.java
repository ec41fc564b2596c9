// Stand-in for the maker's analytics library provider (com.oh.framework.analytics); not the real library.
// Receives events through ContentResolver.call, logs each to Logcat and keeps it in memory.
package com.oh.framework.analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsProvider extends ContentProvider {
    public static final class Event {
        public final String name;
        public final Map<String, String> params = new LinkedHashMap<>();
        Event(String name) { this.name = name; }
        @Override public String toString() { return name + " " + params; }
    }

    /** Every event received in this process, oldest first. */
    public static final List<Event> EVENTS = new CopyOnWriteArrayList<Event>();
    public static volatile boolean granted;

    public static Uri getUri() { return Uri.parse("content://com.oh.app.analytics"); }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("METHOD_LOG_EVENT".equals(method) && extras != null) {
            Event event = new Event(extras.getString("EXTRA_KEY_EVENT_NAME"));
            String[] kv = extras.getStringArray("EXTRA_KEY_EVENT_KEY_AND_VALUE");
            // A key without a value is kept with a null value, so a malformed array shows in the log.
            for (int i = 0; kv != null && i < kv.length; i += 2) event.params.put(kv[i], i + 1 < kv.length ? kv[i + 1] : null);
            EVENTS.add(event);
            Log.i("Analytics", event.toString());
        } else if ("METHOD_INIT_GRANTED".equals(method)) {
            granted = true;
            Log.i("Analytics", "init granted");
        }
        return null;
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
