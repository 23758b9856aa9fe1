/*
 * Collects the app and device facts that go with an event. Each value is read at call time from
 * the application context, the Build constants, the screen metrics or the shared NetworkMonitor;
 * only the context and the monitor are stored.
 */
package com.garvevo.mobilesdk.commons.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;

/** Reads what an event tells of the app and the device. */
public class DeviceInformationProvider {

    private static final String APPLICATION_ID_SOURCE = "packageName";

    private final Context context;
    private final NetworkMonitor networkMonitor;

    public DeviceInformationProvider(Context context, NetworkMonitor networkMonitor) {
        // Keeps the application context rather than the one passed in, so no activity is held by
        // this object.
        this.context = context.getApplicationContext();
        this.networkMonitor = networkMonitor;
    }

    public String getApplicationId() {
        return context.getPackageName();
    }

    public String getApplicationIdSource() {
        return APPLICATION_ID_SOURCE;
    }

    public String getApplicationVersion() {
        try {
            // Null when the package manager has no entry for the app's own package name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getCarrier() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the device gives no telephony service.
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceOSName() {
        return "Android";
    }

    public String getNetworkType() {
        return networkMonitor.getNetworkType();
    }

    /**
     * Each screen getter reads the current metrics again rather than keeping a copy.
     */
    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public float getScreenDensity() {
        return metrics().density;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }
}
