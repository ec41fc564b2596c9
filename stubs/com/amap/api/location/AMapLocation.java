// Stand-in for the AMap location SDK (com.amap.api.location); not the real SDK.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/** A fix: the platform Location plus the place fields, read from the Location's extras ("adCode", "poiName", ...). */
public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String country = "", province = "", city = "", district = "", cityCode = "", address = "", street = "", poiName = "", adCode = "";

    public AMapLocation(Location location) {
        super(location);
        Bundle e = location.getExtras();
        if (e == null) return;
        country = e.getString("country", ""); province = e.getString("province", ""); city = e.getString("city", "");
        district = e.getString("district", ""); cityCode = e.getString("cityCode", ""); address = e.getString("address", "");
        street = e.getString("street", ""); poiName = e.getString("poiName", ""); adCode = e.getString("adCode", "");
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getCityCode() { return cityCode; }
    public String getAddress() { return address; }
    public String getStreet() { return street; }
    public String getPoiName() { return poiName; }
    public String getAdCode() { return adCode; }
}
