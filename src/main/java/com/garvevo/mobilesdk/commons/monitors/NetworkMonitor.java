/*
 * Listens for connectivity broadcasts through one receiver. On each broadcast it asks the
 * ConnectivityManager whether a network is connected and passes that answer to every registered
 * listener. The receiver is registered at construction. start() and stop() toggle the registration
 * behind a flag, so repeated calls do nothing. isConnected and getNetworkType query the active
 * network on demand.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Follows the device's connectivity and tells its listeners when it changes. */
public class NetworkMonitor {

    public interface NetworkMonitorListener {
        void onNetworkStateChanged(boolean deviceConnected);
    }

    /**
     * Copy-on-write, so a listener can be added while a broadcast is being dispatched without
     * disturbing the loop.
     */
    private final List<NetworkMonitorListener> listeners = new CopyOnWriteArrayList<NetworkMonitorListener>();
    private Context context;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Computed once per broadcast so every listener sees the same value.
            boolean connected = isConnected();
            for (NetworkMonitorListener listener : listeners) {
                listener.onNetworkStateChanged(connected);
            }
        }
    };

    public NetworkMonitor(Context context) {
        start(context);
    }

    public void registerNetworkMonitorListener(NetworkMonitorListener listener) {
        listeners.add(listener);
    }

    void start(Context context) {
        if (!registered) {
            // The application context is kept so that stop() unregisters the receiver from the
            // same context it was registered with.
            this.context = context.getApplicationContext();
            this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    void stop() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** The type of the active network: "wifi", "mobile", "other" or "offline". */
    public String getNetworkType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is not connected also counts as offline.
        if (info == null || !info.isConnected()) {
            return "offline";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }
}
