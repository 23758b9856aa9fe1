/*
 * Stand-in for the base of the ad SDK's views (an ad service, not rebuilt here): an empty
 * frame that keeps its configuration and reports to its callback; it fetches and shows no ad.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;

public abstract class GarvevoView extends FrameLayout {

    private GarvevoAdConfiguration adConfiguration;
    private final GarvevoViewCallback callback;

    GarvevoView(Context context, AttributeSet attrs, GarvevoViewCallback callback) {
        super(context, attrs);
        this.callback = callback;
    }

    public GarvevoAdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public void setAdConfiguration(GarvevoAdConfiguration adConfiguration) {
        this.adConfiguration = adConfiguration;
    }

    /** No ad can be had here, so the view falls back to its default. */
    public void load() {
        callback.onAdDefault();
    }

    public void stop() {
    }
}
