package com.garvevo.mobilesdk.analytics;

/**
 * Counts the app's started activities: the session starts with the first one and ends when the
 * last one stops.
 */
class AnalyticsSession {

    interface AnalyticsSessionCallback {
        void onSessionStarted();

        void onSessionEnded();
    }

    private static final AnalyticsSession INSTANCE = new AnalyticsSession();

    private int startedActivities;

    static AnalyticsSession getInstance() {
        return INSTANCE;
    }

    synchronized void onActivityStarted(AnalyticsSessionCallback callback) {
        // The count rises on every start, but only the step up from zero starts a session.
        if (startedActivities++ == 0) {
            callback.onSessionStarted();
        }
    }

    synchronized void onActivityStopped(AnalyticsSessionCallback callback) {
        // Checking for zero first keeps an unmatched stop from making the count negative or ending
        // a session twice.
        if (startedActivities > 0 && --startedActivities == 0) {
            callback.onSessionEnded();
        }
    }
}
