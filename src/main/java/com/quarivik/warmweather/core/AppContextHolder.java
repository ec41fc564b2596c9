/*
 * An Application subclass that stores itself and its base context in static fields, and
 * initialises MMKV, as soon as the base context is attached. Because this happens before the app's
 * onCreate, the statics are already set when later code runs.
 */
package com.quarivik.warmweather.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.tencent.mmkv.MMKV;

/** Application base: holds the app and process context for the whole process. */
public class AppContextHolder extends Application {
    public static Context appContext, processContext;
    public static Application application;
    /** Current process name; computed on first read, a test may set it. */
    public static String processName;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
        appContext = this;
        processContext = base;
        MMKV.initialize(this);
    }

    /**
     * Tries Application.getProcessName on API 28 and up, then the running-process entry whose pid
     * matches this process, then falls back to the package name; a found name is cached, but the
     * fallback is not.
     */
    public static String getCurrentProcessName() {
        if (processName == null && Build.VERSION.SDK_INT >= 28) processName = Application.getProcessName();
        if (processName == null) {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am.getRunningAppProcesses() != null)
                for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses())
                    if (p.pid == Process.myPid()) processName = p.processName;
        }
        return processName != null ? processName : appContext.getPackageName();
    }
}
