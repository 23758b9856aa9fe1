/*
 * Stand-in for the ad SDK's ad configuration (an ad service, not rebuilt here): it only keeps
 * what the app sets, so that the stand-in views can be handed it.
 */
package com.garvevo.mobilesdk.publisher.configuration;

public class GarvevoAdConfiguration {

    private final String appName;
    private String alias;
    private String domain;
    private int networkId;
    private int subnetworkId;
    private boolean imageBannerResize;

    public GarvevoAdConfiguration(String appName) {
        this.appName = appName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    public void enableImageBannerResize(boolean enable) {
        this.imageBannerResize = enable;
    }
}
