package com.garvevo.mobilesdk.commons;

/** The parts of the SDK that report their own version. */
public enum API {
    /**
     * Each constant needs a case in SDKVersionProvider.getSDKVersion, or its version is null.
     */
    ANALYTICS
}
