package com.garvevo.mobilesdk.commons.log;

import android.util.Log;

/** Log levels of the SDK, ordered as android.util.Log's priorities. */
public enum SDKLogLevel {
    /**
     * Values follow Log's priorities, so a higher number is more severe.
     */
    V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR);

    private final int level;

    private SDKLogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
