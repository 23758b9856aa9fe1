/*
 * Holds the endpoint parts and the location switch that AnalyticsController reads to build the
 * event URL and to decide whether events carry coordinates. The defaults are HTTPS, a fixed host,
 * no explicit port and location off. The controller reads the location flag on each event, but
 * builds the URL only when it is constructed or given a configuration through setConfiguration.
 */
package com.garvevo.mobilesdk.analytics;

public class GarvevoMobileAnalyticsConfiguration {

    private static final String DEFAULT_SCHEME = "https";
    private static final String DEFAULT_DOMAIN = "conversion.ace.advertising.com";
    /**
     * Port 0 means no port is written into the URL, because createUrlFromConfiguration adds the
     * port only when it is greater than zero.
     */
    private static final int DEFAULT_PORT = 0;
    private static final boolean DEFAULT_LOCATION_PERMISSION = false;

    private String scheme = DEFAULT_SCHEME;
    private String domain = DEFAULT_DOMAIN;
    private int port = DEFAULT_PORT;
    /**
     * Off by default, so events carry no coordinates until this is enabled.
     */
    private boolean isLocationEnabled = DEFAULT_LOCATION_PERMISSION;

    public String getScheme() {
        return scheme;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public boolean isLocationEnabled() {
        return isLocationEnabled;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLocationEnabled(boolean isLocationEnabled) {
        this.isLocationEnabled = isLocationEnabled;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String toString() {
        return "GarvevoMobileAnalyticsConfiguration [scheme=" + scheme + ", domain=" + domain + ", port=" + port
                + ", isLocationEnabled=" + isLocationEnabled + "]";
    }

}
