/*
 * Implements the view callback with empty event handlers and a landing-page check that always
 * declines, so it can stand in wherever a callback is required.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import com.garvevo.mobilesdk.publisher.view.GarvevoViewCallback;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;

public class DummyGarvevoViewCallback implements GarvevoViewCallback {

    @Override
    public boolean shouldInterceptLandingPageOpening(
            String landingPageUri,
            OpenLandingPageListener.NonModalLandingPageHandlerCallback callback) {
        // Returns false without touching the callback, so the landing page opening is not
        // intercepted here.
        return false;
    }

    @Override
    public void onAdDefault() {
    }

    @Override
    public void onAdSuccess() {
    }

    @Override
    public void onAdFailure() {
    }

    @Override
    public void onCustomMediation() {
    }

    @Override
    public void onAdLeave() {
    }

}
