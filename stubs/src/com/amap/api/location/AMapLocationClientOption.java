// Stand-in for the AMap location SDK's request options
// (com.amap.api.location.AMapLocationClientOption), which no registry serves.
package com.amap.api.location;

/**
 * Keeps chainable request settings; its mode enum lacks AMap's Battery_Saving and Device_Sensors,
 * holding only Hight_Accuracy.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    public boolean needAddress = true;
    public boolean gpsFirst;
    public boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean first) {
        gpsFirst = first;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }
}
