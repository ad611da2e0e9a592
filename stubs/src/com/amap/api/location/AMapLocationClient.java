// Stand-in for the AMap location client (com.amap.api.location.AMapLocationClient), which no
// registry serves. The device's positioning is not rebuilt: it reports, on the main thread, the
// location the settings give (system properties amap.country, amap.province, amap.city,
// amap.citycode, amap.district, amap.adcode, amap.address, amap.poi, amap.lat, amap.lon), or an
// error code when neither amap.province nor amap.city is set.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Posts one report per startLocation call to the main looper, built from system properties,
 * whereas AMap's client positions the device and, with onceLocation off, keeps reporting at an
 * interval; here onceLocation only decides whether started is cleared after that one report, and
 * the Context is ignored.
 */
public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (started && listener != null) {
                AMapLocation location = locate();
                if (option.onceLocation) {
                    started = false;
                }
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener l) {
        listener = l;
    }

    public void setLocationOption(AMapLocationClientOption o) {
        option = o;
    }

    public void startLocation() {
        started = true;
        main.post(report);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation loc = new AMapLocation("lbs");
        loc.province = System.getProperty("amap.province");
        loc.city = System.getProperty("amap.city");
        if (loc.province == null && loc.city == null) {
            loc.errorCode = AMapLocation.ERROR_CODE_NO_SOURCE;
            loc.errorInfo = "no location source";
            loc.locationDetail = "amap.province / amap.city not set";
            return loc;
        }
        loc.locationType = AMapLocation.LOCATION_TYPE_NETWORK;
        loc.country = System.getProperty("amap.country", "");
        if (loc.province == null) loc.province = "";
        if (loc.city == null) loc.city = "";
        loc.cityCode = System.getProperty("amap.citycode", "");
        loc.district = System.getProperty("amap.district", "");
        loc.adCode = System.getProperty("amap.adcode", "");
        loc.address = System.getProperty("amap.address", "");
        loc.poiName = System.getProperty("amap.poi", "");
        loc.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "0")));
        loc.setLongitude(Double.parseDouble(System.getProperty("amap.lon", "0")));
        return loc;
    }
}
