/* Stand-in for the ad SDK's banner resize request (an ad service, not rebuilt here). */
package com.garvevo.mobilesdk.publisher.view;

public class BannerResizeProperties {

    private final int resizeType;

    public BannerResizeProperties(int resizeType) {
        this.resizeType = resizeType;
    }

    public int getResizeType() {
        return resizeType;
    }
}
