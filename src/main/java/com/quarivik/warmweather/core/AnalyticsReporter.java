/*
 * Sends analytics events and a permission-granted notice through ProviderUtils.call to the
 * AnalyticsProvider URI, packing the arguments into a Bundle. logEvent hands its work to the
 * shared EXECUTOR and returns at once. reportGranted runs on the calling thread and does nothing
 * when AnalyticsFlags.skipReport is set. Both methods catch and log every Throwable, so neither
 * throws to its caller.
 */
package com.quarivik.warmweather.core;

import android.os.Bundle;

import com.oh.framework.analytics.AnalyticsProvider;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AnalyticsReporter {

    /**
     * Four core threads, at most twenty, and a six-second idle keep-alive. Because the queue is
     * unbounded, extra tasks wait in the queue rather than starting threads beyond the four core
     * ones.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            4, 20, 6L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {
            // A rejected task runs on the thread that called execute, and anything it throws is
            // logged there instead of reaching that caller.
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    r.run();
                } catch (Throwable th) {
                    LogUtils.printThrowable("rejectedExecution(), throwable = ", th);
                }
            }
    });

    /**
     * The Bundle is built and sent on an executor thread, not the caller's. If that fails, the log
     * message includes the event name.
     */
    public static void logEvent(final String event, final String... keyAndValues) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    // An explicit null array, or one holding a null (Kotlin's logEvent(name, null)),
                    // leaves the key/value entry out of the bundle. An empty array is still stored.
                    if (null != keyAndValues && !java.util.Arrays.asList(keyAndValues).contains(null)) {
                        bundle.putStringArray("EXTRA_KEY_EVENT_KEY_AND_VALUE", keyAndValues);
                    }
                    bundle.putString("EXTRA_KEY_EVENT_NAME", event);
                    ProviderUtils.call(AnalyticsProvider.getUri(), "METHOD_LOG_EVENT", null, bundle);
                } catch (Throwable th) {
                    String msg = "runLogEvent(), event = " + event + ", throwable = " + th;
                    LogUtils.printThrowable(msg, th);
                }
            }
        });
    }

    public static void reportGranted() {
        if (AnalyticsFlags.skipReport) {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            ProviderUtils.call(AnalyticsProvider.getUri(), "METHOD_INIT_GRANTED", null, bundle);
        } catch (Throwable th) {
            LogUtils.printThrowable("reportGranted(), throwable = ", th);
        }
    }

}
