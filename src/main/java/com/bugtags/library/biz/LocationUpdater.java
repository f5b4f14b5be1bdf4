/*
 * Receives location callbacks for LocationHelper. Each fix is copied into the helper's report, and
 * then the helper's current listener is unregistered. The provider state callbacks only log.
 */
package com.bugtags.library.biz;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.bugtags.library.utils.DebugLogger;

class LocationUpdater implements LocationListener {
    final LocationHelper helper;

    LocationUpdater(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLocationChanged(Location location) {
        helper.updateLocation(location);
        DebugLogger.log(helper, " onLocationChanged: " + location);
        // Removes helper.locationListener, which is the listener from the newest request and not
        // necessarily this instance.
        helper.locationManager.removeUpdates(helper.locationListener);
    }

    @Override
    public void onProviderDisabled(String provider) {
        DebugLogger.log(helper, " onProviderDisabled: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        DebugLogger.log(helper, " onProviderEnabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        DebugLogger.log(helper, " onStatusChanged: " + provider);
    }
}
