/*
 * Process-wide singleton that holds the issue report to be stamped with coordinates, along with
 * member data taken from the init and login responses. When location tracking is enabled,
 * requestLocation cancels any earlier listener, picks a provider, applies the last known fix at
 * once, and then asks for one fresh update through a LocationUpdater that calls back into
 * updateLocation. Until setReport is called, fixes are logged but not stored.
 */
package com.bugtags.library.biz;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.bugtags.library.issue.IssueReport;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.JsonData;

public class LocationHelper {
    private JsonData memberInfo;
    private JsonData members;
    private IssueReport report;
    
    private static LocationHelper instance;
    
    LocationManager locationManager;
    LocationListener locationListener;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Asks for a low-power, medium-accuracy provider that needs no speed, altitude or bearing.
     * Passing true limits the choice to enabled providers, so the result may be null; the next
     * calls then throw, and the catch absorbs the exception.
     */
    private String getBestProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        return locationManager.getBestProvider(criteria, true);
    }
    
    void updateLocation(Location location) {
        DebugLogger.log(this, " setLocation: " + location);
        // Only longitude and latitude are copied; other fields of the fix are ignored.
        if (report != null) {
            report.getGeoInfo().setLongitude(location.getLongitude());
            report.getGeoInfo().setLatitude(location.getLatitude());
        }
    }

    public void setReport(IssueReport report) {
        this.report = report;
    }

    public void setMemberInfo(JsonData memberInfo) {
        this.memberInfo = memberInfo;
    }

    public IssueReport getReport() {
        return report;
    }

    public void setMembers(JsonData members) {
        this.members = members;
    }

    public JsonData getMemberInfo() {
        return memberInfo;
    }

    public JsonData getMembers() {
        return members;
    }
    
    public void requestLocation() {
        if (SdkConfig.isLocationEnabled()) {
            try {
                // Unregisters the listener from the previous request, so only the newest request
                // can deliver an update.
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                }
                locationManager = (LocationManager) SdkConfig.getApplication().getSystemService(Context.LOCATION_SERVICE);
                locationListener = new LocationUpdater(this);
                String provider = getBestProvider(SdkConfig.getApplication());
                DebugLogger.log(this, "provider:" + provider);
                // The cached fix gives the report coordinates at once; the single update below may
                // replace them later.
                Location originLocation = locationManager.getLastKnownLocation(provider);
                if (originLocation != null) {
                    updateLocation(originLocation);
                }
                // A null Looper delivers the callback on the looper of the calling thread.
                locationManager.requestSingleUpdate(provider, locationListener, null);
            } catch (Exception e) {
                // location is optional; failures are ignored
            }
        }
    }
    
}
