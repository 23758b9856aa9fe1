package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;

/** The monitors of the device's state, started for a session and stopped at its end. */
public class DeviceMonitors {

    private final NetworkMonitor networkMonitor;
    private final LocationMonitor locationMonitor;

    public DeviceMonitors(Context context) {
        networkMonitor = new NetworkMonitor(context);
        locationMonitor = new LocationMonitor(context);
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public LocationMonitor getLocationMonitor() {
        return locationMonitor;
    }

    public void reload(Context context) {
        // Only the network monitor registers a receiver. The location monitor reads on demand and
        // needs no start.
        networkMonitor.start(context);
    }

    public void destroy() {
        // Unregisters the connectivity receiver. A second call does nothing.
        networkMonitor.stop();
    }
}
