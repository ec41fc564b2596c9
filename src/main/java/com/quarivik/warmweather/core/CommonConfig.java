/*
 * Holds process-wide settings in a ConfigState reached through CommonConfig. load reads the
 * enabled flag from preferences and fills in the app's target SDK version.
 */
package com.quarivik.warmweather.core;

import android.content.Context;
import android.text.TextUtils;

public final class CommonConfig {
    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first accessed.
     */
    public static final class InstanceHolder {
        public static CommonConfig INSTANCE = new CommonConfig();
    }

    public static final class ConfigState {

        public int sdkVersion = 0;

        public boolean enabled = true;

        public boolean debugMode = false;

        private ConfigState() {
        }
    }

    public volatile ConfigState state = new ConfigState();

    public CommonConfig() {
        LogTags.register(TextUtils.isDigitsOnly("HttpsDecisionUtil") ? "SPUtil" : "HttpsDecisionUtil");
    }

    public final void load(Context context) {
        if (state == null) {
            state = new ConfigState();
        }
        state.enabled = PrefUtils.getBoolean(context, "open_common", "a3", true);

        ConfigState newState = state;
        // sdkVersion is filled only once; a value above zero is kept on later loads.
        if (context != null && newState.sdkVersion <= 0) {
            newState.sdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
        }
    }
}
