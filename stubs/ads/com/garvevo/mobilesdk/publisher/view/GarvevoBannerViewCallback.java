/* Stand-in for the ad SDK's banner callback type (an ad service, not rebuilt here). */
package com.garvevo.mobilesdk.publisher.view;

public interface GarvevoBannerViewCallback extends GarvevoViewCallback {

    void onAdSuspend();

    void onAdResume();

    BannerResizeBehavior onAdWillResize(BannerResizeProperties bannerResizeProperties);

    void onAdDidResize(BannerResizeProperties resizeProperties);
}
