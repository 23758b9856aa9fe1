/* Stand-in for the ad SDK's answer to a banner resize (an ad service, not rebuilt here). */
package com.garvevo.mobilesdk.publisher.view;

public class BannerResizeBehavior {

    private final int resizeType;
    private final long animationDuration;

    public BannerResizeBehavior(int resizeType, long animationDuration) {
        this.resizeType = resizeType;
        this.animationDuration = animationDuration;
    }
}
