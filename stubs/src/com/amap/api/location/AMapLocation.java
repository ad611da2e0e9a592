// Stand-in for the AMap location SDK's result (com.amap.api.location.AMapLocation), which no
// registry serves: a Location with the address parts and an error code (0 = located).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** Error code given when no location source is set. */
    public static final int ERROR_CODE_NO_SOURCE = 12;
    /** Location type of a network (non-GPS) fix. */
    public static final int LOCATION_TYPE_NETWORK = 5;

    int errorCode;
    String errorInfo = "success", locationDetail = "";
    int locationType;
    String country, province, city, cityCode, district, adCode, address, poiName;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getLocationDetail() { return locationDetail; }
    public int getLocationType() { return locationType; }
    public int getSatellites() { return 0; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getAdCode() { return adCode; }
    public String getAddress() { return address; }
    public String getPoiName() { return poiName; }
}
