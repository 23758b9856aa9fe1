/*
 * Holds one analytics event: its type, time, caller-supplied parameters and a snapshot of app and
 * device details, and turns them into the flat JSON object sent for it. AnalyticsController fills
 * the fields through the setters. toJSONObject writes the fixed fields under the KEY_ constants,
 * adds coordinates only when a location is set, then merges the caller's parameters into the same
 * object, turning numeric strings into numbers.
 */
package com.garvevo.mobilesdk.analytics;

import android.location.Location;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsEvent
{

    /**
     * JSON keys for the fixed fields; they share one flat object with the caller's parameter keys,
     * so a parameter with the same name, such as "deviceId", replaces the fixed value.
     */
    protected static final String KEY_APPLICATION_ID = "appId";
    protected static final String KEY_APPLICATION_ID_SOURCE = "appguidsource";
    protected static final String KEY_APPLICATION_VERSION = "appVersion";
    protected static final String KEY_CARRIER = "carrier";
    protected static final String KEY_DEVICE_ID = "deviceId";
    protected static final String KEY_DEVICE_MANUFACTURER = "deviceManufacturer";
    protected static final String KEY_DEVICE_MODEL = "deviceModel";
    protected static final String KEY_OS_VERSION = "osVersion";
    protected static final String KEY_OS_NAME = "osName";
    protected static final String KEY_LATITUDE = "latitude";
    protected static final String KEY_LONGITUDE = "longitude";
    protected static final String KEY_NETWORK = "network";
    protected static final String KEY_SCREEN_DENSITY = "screenDensity";
    protected static final String KEY_SCREEN_HEIGHT = "screenHeight";
    protected static final String KEY_SCREEN_WIDTH = "screenWidth";
    /**
     * The event type is written under this key as the enum's wire name, not the constant name.
     */
    protected static final String KEY_EVENT_TYPE = "metric";
    protected static final String KEY_SDK_VERSION = "sdkVersion";
    protected static final String KEY_TIMESTAMP = "timestamp";
    protected static final String KEY_USER_AGENT = "userAgent";

    private AnalyticsEventType type;
    private long timeStamp;
    /**
     * Caller-supplied extra values; when null, no extras are written.
     */
    private Map<String, String> specificParameters;
    private String appId;
    private String appIdSource;
    private String appVersion;
    private String carrier;
    private String deviceId;
    private String deviceManufacturer;
    private String deviceModel;
    private String deviceOsVersion;
    private String deviceOsName;
    /**
     * Null when location is disabled or unavailable; then no coordinates are written.
     */
    private Location location;
    private String networkType;
    private float screenDensity;
    private String sdkVersion;
    private int screenHeight;
    private int screenWidth;
    private String userAgent;

    public AnalyticsEventType getType()
    {
        return type;
    }

    public void setType(AnalyticsEventType type)
    {
        this.type = type;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getDeviceManufacturer()
    {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer)
    {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel()
    {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel)
    {
        this.deviceModel = deviceModel;
    }

    public String getDeviceOsVersion()
    {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion)
    {
        this.deviceOsVersion = deviceOsVersion;
    }

    public String getDeviceOsName()
    {
        return deviceOsName;
    }

    public void setDeviceOsName(String deviceOsName)
    {
        this.deviceOsName = deviceOsName;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public float getScreenDensity()
    {
        return screenDensity;
    }

    public void setScreenDensity(float screenDensity)
    {
        this.screenDensity = screenDensity;
    }

    public int getScreenHeight()
    {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight)
    {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth()
    {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth)
    {
        this.screenWidth = screenWidth;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getNetworkType()
    {
        return networkType;
    }

    public void setNetworkType(String network)
    {
        this.networkType = network;
    }

    public String getCarrier()
    {
        return carrier;
    }

    public void setCarrier(String carrier)
    {
        this.carrier = carrier;
    }

    public Location getLocation()
    {
        return location;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public Map<String, String> getSpecificParameters()
    {
        return specificParameters;
    }

    /**
     * Keeps the given map itself, so changes the caller makes to it before toJSONObject show up in
     * the output.
     */
    public void setSpecificParameters(Map<String, String> specificParameters)
    {
        this.specificParameters = specificParameters;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public String getSdkVersion()
    {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion)
    {
        this.sdkVersion = sdkVersion;
    }

    public String getAppIdSource()
    {
        return appIdSource;
    }

    public void setAppIdSource(String appIdSource)
    {
        this.appIdSource = appIdSource;
    }

    /**
     * Builds a new object on each call. Fields holding null are not written, since JSONObject.put
     * with a null value removes the key. The type must be set, because getType().getName() is
     * called without a check.
     */
    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put(KEY_APPLICATION_ID, getAppId());
        json.put(KEY_APPLICATION_ID_SOURCE, getAppIdSource());
        json.put(KEY_APPLICATION_VERSION, getAppVersion());
        json.put(KEY_CARRIER, getCarrier());
        json.put(KEY_DEVICE_ID, getDeviceId());
        json.put(KEY_DEVICE_MANUFACTURER, getDeviceManufacturer());
        json.put(KEY_DEVICE_MODEL, getDeviceModel());
        json.put(KEY_OS_VERSION, getDeviceOsVersion());
        json.put(KEY_OS_NAME, getDeviceOsName());

        // Latitude and longitude are added together or not at all.
        if (getLocation() != null)
        {
            json.put(KEY_LATITUDE, getLocation().getLatitude());
            json.put(KEY_LONGITUDE, getLocation().getLongitude());
        }
        json.put(KEY_NETWORK, getNetworkType());
        json.put(KEY_SCREEN_DENSITY, getScreenDensity());
        json.put(KEY_SCREEN_HEIGHT, getScreenHeight());
        json.put(KEY_SCREEN_WIDTH, getScreenWidth());
        json.put(KEY_EVENT_TYPE, getType().getName());
        json.put(KEY_SDK_VERSION, getSdkVersion());
        json.put(KEY_TIMESTAMP, getTimeStamp());
        json.put(KEY_USER_AGENT, getUserAgent());

        // Extras go in after all fixed keys, which is why a matching extra key overrides a fixed
        // one.
        Map<String, String> parameters = getSpecificParameters();
        if (parameters != null)
        {
            for (String key : parameters.keySet())
            {
                String value = parameters.get(key);

                try
                {
                    // Numeric strings become JSON numbers: "9.99" is stored as 9.99, while "EUR"
                    // fails to parse and is stored as the string.
                    json.put(key, Double.parseDouble(value));
                }
                catch (NumberFormatException | NullPointerException e)
                {
                    json.put(key, value);
                }
            }
        }

        return json;
    }

    @Override
    public String toString()
    {
        // Lists every field, including device id and location, for logging.
        return "AnalyticsEvent [type=" + type + ", timeStamp=" + timeStamp + ", specificParameters="
                + specificParameters + ", appId=" + appId + ", appIdSource=" + appIdSource + ", appVersion="
                + appVersion + ", carrier=" + carrier + ", deviceId=" + deviceId + ", deviceManufacturer="
                + deviceManufacturer + ", deviceModel=" + deviceModel + ", deviceOsVersion=" + deviceOsVersion
                + ", deviceOsName=" + deviceOsName + ", location=" + location + ", networkType=" + networkType
                + ", screenDensity=" + screenDensity + ", sdkVersion=" + sdkVersion + ", screenHeight=" + screenHeight
                + ", screenWidth=" + screenWidth + ", userAgent=" + userAgent + "]";
    }

    /**
     * Each type carries the lowercase name sent under "metric"; for example APP_CLOSE is sent as
     * "stop" and APP_DOWNLOADED as "install".
     */
    public enum AnalyticsEventType
    {
        APP_DOWNLOADED("install"), APP_START("start"), APP_CLOSE("stop"), APP_CRASH("crash"), REGISTER("registration"),
        PURCHASE("purchase");

        private final String type;

        private AnalyticsEventType(String type)
        {
            this.type = type;
        }

        /**
         * Returns the wire name given to the constant, which differs from name(), e.g. "start" for
         * APP_START.
         */
        public String getName()
        {
            return type;
        }
    }
}
