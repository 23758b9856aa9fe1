/* Stand-in for the ad SDK's landing page listener types (an ad service, not rebuilt here). */
package com.garvevo.mobilesdk.publisher.view;

public interface OpenLandingPageListener {

    interface NonModalLandingPageHandlerCallback {
    }
}
