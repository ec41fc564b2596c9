// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager); not the real SDK.
// Records initialisation and the registered push landing activity; no push service runs.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private volatile Context context;
    private volatile Class<?> pushActivity;

    public static PushManager getInstance() { return INSTANCE; }

    public void initialize(Context context) { this.context = context; }

    public boolean isInitialized() { return context != null; }

    public Class<?> getPushActivity() { return pushActivity; }

    private void registerPushActivity(Context context, Class<?> activity) { pushActivity = activity; }
}
