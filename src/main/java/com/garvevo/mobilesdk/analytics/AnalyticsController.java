/*
 * Builds analytics events from device details and hands them to an EventDelivery that posts to a
 * URL built from the configuration. The constructor creates the delivery with that URL, the device
 * monitors and the info provider, and registers a network listener that retries delivery when the
 * device reconnects. logEvent builds the event, then brackets delivery by type: APP_START reloads
 * monitors and reinitializes delivery first, and APP_CLOSE tears both down after delivering.
 * setConfiguration swaps the configuration and rebuilds the delivery URL.
 */
package com.garvevo.mobilesdk.analytics;

import android.content.Context;
import android.os.Build;

import com.garvevo.mobilesdk.commons.API;
import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.utils.SDKVersionProvider;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.util.HashMap;

class AnalyticsController {

    /**
     * Joined by createUrlFromConfiguration; the port separator is added only when a positive port
     * is configured.
     */
    private final static String SCHEME_DOMAIN_SEPARATOR = "://";
    private final static String DOMAIN_PORT_SEPARATOR = ":";

    /**
     * Every URL built here ends with this path, after the host and optional port.
     */
    private final static String DEFAULT_PATH = "/analytic/event";

    private DeviceMonitors deviceMonitors;
    private DeviceInformationProvider deviceInfoProvider;

    private Context context;
    private GarvevoMobileAnalyticsConfiguration configuration;
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsController.class);

    public AnalyticsController(GarvevoMobileAnalyticsConfiguration configuration, Context context) {
        this.context = context;
        this.configuration = configuration;

        // The delivery target is fixed from the configuration here and changes only through
        // setConfiguration.
        eventDelivery = new EventDelivery(context, createUrlFromConfiguration(configuration));
        deviceMonitors = new DeviceMonitors(context);
        deviceInfoProvider = new DeviceInformationProvider(context, deviceMonitors.getNetworkMonitor());

        // The listener field is already set at this point because field initializers run before
        // the constructor body, even though it is declared further down.
        deviceMonitors.getNetworkMonitor().registerNetworkMonitorListener(networkMonitorListener);

        // Logs only when the current level's number is at or below that of I.
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
            LOGGER.i(AnalyticsController.class.getSimpleName() + " has been initialized.");
        }

    }

    private EventDelivery eventDelivery;

    /**
     * Retries delivery each time the monitor reports the device connected; disconnect
     * notifications do nothing.
     */
    private NetworkMonitor.NetworkMonitorListener networkMonitorListener = new NetworkMonitor.NetworkMonitorListener() {

        @Override
        public void onNetworkStateChanged(boolean deviceConnected) {
            if (deviceConnected) {
                eventDelivery.retry();
            }

        }
    };

    /**
     * Rebuilds the delivery URL so later deliveries go to the new endpoint; the location flag is
     * read again on the next createEvent.
     */
    protected void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
        this.configuration = configuration;
        eventDelivery.setUrl(createUrlFromConfiguration(configuration));

    }

    /**
     * Fills a new event with the type, the current time in milliseconds and the caller's map, then
     * with values read from the device info provider at call time.
     */
    protected AnalyticsEvent createEvent(AnalyticsEvent.AnalyticsEventType type, HashMap<String, String> dictionary) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setType(type);
        event.setTimeStamp(System.currentTimeMillis());
        event.setSpecificParameters(dictionary);

        // device info
        event.setAppId(deviceInfoProvider.getApplicationId());
        event.setAppIdSource(deviceInfoProvider.getApplicationIdSource());
        event.setAppVersion(deviceInfoProvider.getApplicationVersion());
        event.setCarrier(deviceInfoProvider.getCarrier());
        event.setDeviceId(deviceInfoProvider.getDeviceId());
        event.setDeviceManufacturer(deviceInfoProvider.getDeviceManufacturer());
        event.setDeviceModel(deviceInfoProvider.getDeviceModel());
        event.setDeviceOsName(deviceInfoProvider.getDeviceOSName());
        // The OS version comes straight from the platform build info rather than from the
        // provider.
        event.setDeviceOsVersion(Build.VERSION.RELEASE);

        // Location is attached only when enabled; otherwise it stays null and toJSONObject leaves
        // out latitude and longitude.
        if (configuration.isLocationEnabled()) {
            event.setLocation(deviceMonitors.getLocationMonitor().getLastKnownLocation());
        }
        event.setNetworkType(deviceInfoProvider.getNetworkType());
        event.setScreenDensity(deviceInfoProvider.getScreenDensity());
        event.setScreenHeight(deviceInfoProvider.getScreenHeight());
        event.setScreenWidth(deviceInfoProvider.getScreenWidth());
        event.setSdkVersion(SDKVersionProvider.getSDKVersion(API.ANALYTICS));
        event.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("Event created: " + event.getType());
        }

        return event;
    }

    /**
     * The event is built before any reload, so an APP_START event carries the device state from
     * before the monitors are reloaded.
     */
    protected void logEvent(AnalyticsEvent.AnalyticsEventType type, HashMap<String, String> dictionary) {
        AnalyticsEvent event = createEvent(type, dictionary);

        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("Trying to deliver event: " + event.getType());
        }

        // APP_START reloads monitors and reinitializes delivery before delivering, while APP_CLOSE
        // delivers first and only then stops, so the close event is handed over before shutdown.
        if (AnalyticsEvent.AnalyticsEventType.APP_START.equals(type)) {
            deviceMonitors.reload(context);
            eventDelivery.reinit();
        }

        eventDelivery.deliver(event);

        if (AnalyticsEvent.AnalyticsEventType.APP_CLOSE.equals(type)) {
            deviceMonitors.destroy();
            eventDelivery.stop();
        }
    }

    protected String createUrlFromConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
        StringBuilder urlAddress = new StringBuilder();

        urlAddress.append(configuration.getScheme());
        urlAddress.append(SCHEME_DOMAIN_SEPARATOR);
        urlAddress.append(configuration.getDomain());
        if (configuration.getPort() > 0) {
            urlAddress.append(DOMAIN_PORT_SEPARATOR);
            urlAddress.append(configuration.getPort());
        }
        urlAddress.append(DEFAULT_PATH);

        return urlAddress.toString();
    }
}
