/*
 * Android location callback that writes into the manager's shared lastLocation field. The three
 * provider callbacks do nothing, so only onLocationChanged changes state.
 */
package flipboard.service;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import flipboard.util.AndroidUtil;

// Keeps the better of the known and the new location.
class FlipboardManagerLocationListener implements LocationListener {
    final FlipboardManager manager;
    final LocationManager locationManager;

    FlipboardManagerLocationListener(FlipboardManager manager, LocationManager locationManager) {
        this.manager = manager;
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // lastLocation is both read and overwritten here. The new fix goes in as the first
        // argument and the stored one as the second.
        manager.lastLocation = AndroidUtil.getBetterLocation(location, manager.lastLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
