/* Stand-in for the ad SDK's interstitial callback type (an ad service, not rebuilt here). */
package com.garvevo.mobilesdk.publisher.view;

public interface GarvevoInterstitialViewCallback extends GarvevoViewCallback {

    void onAdDismiss();
}
