/*
 * Stand-in for the ad SDK's banner view (an ad service, not rebuilt here): it holds the
 * configuration it is given and, having no ad to show, tells its callback onAdDefault() on load.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garvevo.mobilesdk.publisher.view.internal.DummyGarvevoBannerViewCallback;

public class GarvevoBannerView extends GarvevoView {

    public GarvevoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs, new DummyGarvevoBannerViewCallback());
    }
}
