/*
 * Picks the cached fix with the latest timestamp among the enabled location providers, without
 * requesting a new fix.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** Gives the newest location that the device already knows, when the app may read it. */
public class LocationMonitor {

    private final Context context;

    public LocationMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The later getTime() wins: with fixes at 1000 and 5000 ms the second is kept, and
                // providers with no fix are skipped.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the platform throws, and the result is null, just as
            // when no provider has a fix.
            return null;
        }
        return newest;
    }
}
