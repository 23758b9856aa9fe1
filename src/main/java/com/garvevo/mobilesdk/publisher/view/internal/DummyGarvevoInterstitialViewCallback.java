/*
 * Extends the no-op base callback with an empty dismiss handler, so interstitial dismissal is
 * ignored too.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialViewCallback;

public class DummyGarvevoInterstitialViewCallback
        extends DummyGarvevoViewCallback
        implements GarvevoInterstitialViewCallback {

    @Override
    public void onAdDismiss() {
    }

}
