/*
 * Supplies a banner callback that does nothing: suspend, resume and did-resize events are ignored,
 * and a resize request is answered from the requested properties with a zero second value.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;

public class DummyGarvevoBannerViewCallback
        extends DummyGarvevoViewCallback
        implements GarvevoBannerViewCallback {

    @Override
    public void onAdSuspend() {
    }

    @Override
    public void onAdResume() {
    }

    @Override
    public BannerResizeBehavior onAdWillResize(
            BannerResizeProperties bannerResizeProperties) {
        // Passes the requested resize type back unchanged, so a null bannerResizeProperties would
        // throw here.
        return new BannerResizeBehavior(bannerResizeProperties.getResizeType(),
                                        0L);
    }

    @Override
    public void onAdDidResize(BannerResizeProperties resizeProperties) {
    }

}
