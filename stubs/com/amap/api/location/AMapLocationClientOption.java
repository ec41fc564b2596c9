// Stand-in for the AMap location SDK (com.amap.api.location); not the real SDK.
package com.amap.api.location;

public class AMapLocationClientOption {
    private long interval = 2000L;
    /**
     * Mock and cache flags are stored but never used here, unlike the AMap SDK, which applies
     * both.
     */
    private boolean mockEnable, locationCacheEnable = true;

    public AMapLocationClientOption setInterval(long interval) { this.interval = interval; return this; }
    public long getInterval() { return interval; }
    public AMapLocationClientOption setMockEnable(boolean enable) { mockEnable = enable; return this; }
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) { locationCacheEnable = enable; return this; }
}
