package com.garvevo.mobilesdk.commons.utils;

import com.garvevo.mobilesdk.commons.API;

/** The version that each part of the SDK reports with its data. */
public final class SDKVersionProvider {

    private static final String ANALYTICS_VERSION = "1.0.0";

    private SDKVersionProvider() {
    }

    public static String getSDKVersion(API api) {
        switch (api) {
            case ANALYTICS:
                return ANALYTICS_VERSION;
            default:
                // Reached only by a constant without a case, and the caller gets null.
                return null;
        }
    }
}
