/*
 * Callback that receives a single boolean outcome through onResult.
 */
package com.quarivik.warmweather.core;

public interface ResultCallback {


    void onResult(boolean result);
}
