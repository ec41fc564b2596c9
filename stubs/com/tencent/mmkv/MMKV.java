// Stand-in for the MMKV key-value library (com.tencent.mmkv); not the real library.
// Its native library cannot load on the JVM: each id is backed by one SharedPreferences file.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context context;
    private final String id;

    private MMKV(String id) { this.id = id; }

    // Looked up on each use, so a store outlives a re-initialisation (new Application in tests).
    private SharedPreferences prefs() { return context.getSharedPreferences(id, Context.MODE_PRIVATE); }

    public static String initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV mmkvWithID(String id) {
        if (context == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV(id);
    }

    public boolean encode(String key, boolean v) { prefs().edit().putBoolean(key, v).apply(); return true; }
    public boolean encode(String key, int v) { prefs().edit().putInt(key, v).apply(); return true; }
    public boolean encode(String key, long v) { prefs().edit().putLong(key, v).apply(); return true; }
    public boolean encode(String key, float v) { prefs().edit().putFloat(key, v).apply(); return true; }
    public boolean encode(String key, String v) { prefs().edit().putString(key, v).apply(); return true; }

    public boolean decodeBool(String key, boolean def) { return prefs().getBoolean(key, def); }
    public int decodeInt(String key, int def) { return prefs().getInt(key, def); }
    public long decodeLong(String key, long def) { return prefs().getLong(key, def); }
    public float decodeFloat(String key, float def) { return prefs().getFloat(key, def); }
    public String decodeString(String key, String def) { return prefs().getString(key, def); }
    public float getFloat(String key, float def) { return decodeFloat(key, def); }
}
