/* Stand-in for the ad SDK's view callback type (an ad service, not rebuilt here). */
package com.garvevo.mobilesdk.publisher.view;

public interface GarvevoViewCallback {

    boolean shouldInterceptLandingPageOpening(String landingPageUri,
            OpenLandingPageListener.NonModalLandingPageHandlerCallback callback);

    void onAdDefault();

    void onAdSuccess();

    void onAdFailure();

    void onCustomMediation();

    void onAdLeave();
}
