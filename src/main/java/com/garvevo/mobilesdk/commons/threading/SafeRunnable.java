package com.garvevo.mobilesdk.commons.threading;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

/** A Runnable whose failure is logged instead of ending the thread that runs it. */
public abstract class SafeRunnable implements Runnable {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SafeRunnable.class);

    public abstract void safeRun();

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (RuntimeException e) {
            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.W.getLevel()) {
                LOGGER.w("Background task failed: " + e);
            }
        }
    }
}
