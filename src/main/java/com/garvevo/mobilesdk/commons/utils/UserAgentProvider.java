package com.garvevo.mobilesdk.commons.utils;

import android.app.Activity;
import android.webkit.WebView;

/** The browser user agent of the device, read once from a web view. */
public final class UserAgentProvider {

    private static final UserAgentProvider INSTANCE = new UserAgentProvider();

    private String userAgent;

    private UserAgentProvider() {
    }

    public static UserAgentProvider getInstance() {
        return INSTANCE;
    }

    /** Must run on the main thread, as web views are made there. */
    public static synchronized void init(Activity activity) {
        // Only the first call makes a web view. Later calls keep the first user agent.
        if (INSTANCE.userAgent == null) {
            INSTANCE.userAgent = new WebView(activity).getSettings().getUserAgentString();
        }
    }

    /**
     * Null until init() has run.
     */
    public String getUserAgent() {
        return userAgent;
    }
}
