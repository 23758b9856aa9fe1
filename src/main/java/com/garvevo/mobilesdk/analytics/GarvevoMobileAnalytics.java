/*
 * Public singleton entry point for logging analytics events. It keeps a configuration and creates
 * one AnalyticsController as soon as both a context and a configuration are present. Activity
 * start and stop calls drive AnalyticsSession, whose callback logs session start and close; a
 * start also runs a background first-launch check that logs an install event once. The public log
 * methods build parameter maps and forward them to the controller, or only warn when it does not
 * exist yet. Optional uncaught-exception capture logs a crash event and then chains to the
 * previously installed handler.
 */
package com.garvevo.mobilesdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.commons.utils.NumberConverter;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.util.HashMap;

public final class GarvevoMobileAnalytics {

    /**
     * Warning shown when an event is requested before both a context and a configuration exist, so
     * no controller has been created yet.
     */
    private static final String NULL_CONTROLLER_MESSAGE = "Event can not be logged, because the context was not provided.";

    private static final String PURCHASE_CATEGORY_KEY = "category";
    private static final String PURCHASE_LABEL_KEY = "label";
    private static final String PURCHASE_AMOUNT_KEY = "amount";
    private static final String PURCHASE_CURRENCY_KEY = "currency";

    /**
     * Preference flag, absent on a fresh install, that checkFirstStart sets to false after the
     * first check.
     */
    private static final String FIRST_START_KEY = "isFirstStart";
    private static final String CLICK_ID_KEY = "ctId";

    private static final String ERROR_MESSAGE_KEY = "errorMessage";

    private static final String ANDROID_APP_LINK_STANDARD = "http://play.google.com/store/apps/details?id=";
    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoMobileAnalytics.class);

    /**
     * Created once by initController and never replaced afterwards.
     */
    private AnalyticsController controller;
    private Context context;
    private static GarvevoMobileAnalytics INSTANCE;
    private static final String SHARED_PREFERENCES_NAME = "com.garvevo.mobilesdk.analytics";

    private GarvevoMobileAnalyticsConfiguration configuration;
    /**
     * Set only by onActivityStarted and never reset; it only controls the warning in
     * checkStartActivity.
     */
    private static boolean startActivityCalled = false;
    /**
     * The handler installed before ours; exceptionHandler passes every exception on to it after
     * logging.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Logs the exception's class name as a crash event, then hands the exception to the saved
     * handler so the previous behavior still runs.
     */
    private static Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            GarvevoMobileAnalytics.getInstance().logError(ex.getClass().getName());

            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.W.getLevel()) {
                LOGGER.w("Exception caught on thread " + thread + " with message: " + ex.getMessage());
            }

            // call default exception handler
            defaultHandler.uncaughtException(thread, ex);
        }

    };

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static final synchronized GarvevoMobileAnalytics getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GarvevoMobileAnalytics();

            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
                LOGGER.i(GarvevoMobileAnalytics.class.getSimpleName() + " has been initialized.");
            }
        }

        return INSTANCE;
    }

    private GarvevoMobileAnalytics() {
        configuration = new GarvevoMobileAnalyticsConfiguration();
    }

    public static void setLogLevel(SDKLogLevel logLevel) {
        SDKLogger.setLogLevel(logLevel);
    }

    public GarvevoMobileAnalyticsConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * initController creates the controller from this configuration if a context is already set;
     * an existing controller is updated in place so its delivery URL follows the new
     * configuration.
     */
    public void setConfiguration(GarvevoMobileAnalyticsConfiguration config) {
        configuration = config;
        initController();

        if (controller != null) {
            controller.setConfiguration(config);
        }

        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
            LOGGER.i("Configuration has been set.");
        }
    }

    public static void setCaptureUncaughtExceptions() {

        // Saves the previous handler only on the first call; on a later call the current default
        // would be exceptionHandler itself, and saving it would make it forward to itself.
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
            LOGGER.i("Uncaught Exception Handler was set.");
        }
    }

    public void logRegisterEvent() {
        checkStartActivity();

        if (controller != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.REGISTER, map);

            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
                LOGGER.i("Register event logged.");
            }
        } else {
            logNullControllerMessage();
        }

    }

    /**
     * NumberConverter turns the amount into a string; AnalyticsEvent parses numeric strings back
     * into JSON numbers when it serializes.
     */
    public void logPurchaseEvent(String category, String label, double amount, String currency) {
        checkStartActivity();

        if (controller != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(PURCHASE_CATEGORY_KEY, category);
            map.put(PURCHASE_LABEL_KEY, label);
            map.put(PURCHASE_AMOUNT_KEY, NumberConverter.convert(amount));
            map.put(PURCHASE_CURRENCY_KEY, currency);
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.PURCHASE, map);

            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
                LOGGER.i("Purchase event logged.");
            }
        } else {
            logNullControllerMessage();
        }

    }

    public void logError(String message) {
        checkStartActivity();

        if (controller != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ERROR_MESSAGE_KEY, message);
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.APP_CRASH, map);

            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.I.getLevel()) {
                LOGGER.i("Error event logged.");
            }
        } else {
            logNullControllerMessage();
        }

    }

    /**
     * Only the first call has any effect: it keeps the application context and tries to create the
     * controller, and later calls, including the one from onActivityStopped, are ignored.
     */
    public void setContext(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            initController();
        }
    }

    public void onActivityStarted(final Activity activity) {
        startActivityCalled = true;

        UserAgentProvider.init(activity);
        setContext(activity.getApplicationContext());
        AnalyticsSession.getInstance().onActivityStarted(callback);

        // Passes the stored context field, which is the first application context ever set, not
        // the activity.
        checkFirstStart(context);

    }

    public void onActivityStopped(final Context context) {
        checkStartActivity();

        setContext(context);
        AnalyticsSession.getInstance().onActivityStopped(callback);
    }

    /**
     * Session start and end become APP_START and APP_CLOSE events with no extras; the controller
     * reloads or shuts down its monitors and delivery on these two types.
     */
    private AnalyticsSession.AnalyticsSessionCallback callback = new AnalyticsSession.AnalyticsSessionCallback() {

        @Override
        public void onSessionStarted() {
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.APP_START, null);

        }

        @Override
        public void onSessionEnded() {
            controller.logEvent(AnalyticsEvent.AnalyticsEventType.APP_CLOSE, null);
        }

    };

    private void logNullControllerMessage() {
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.W.getLevel()) {
            LOGGER.w(NULL_CONTROLLER_MESSAGE);
        }
    }

    /**
     * Needs both a context and a configuration, and creates the controller at most once.
     */
    private void initController() {
        if (controller == null && context != null && configuration != null) {
            controller = new AnalyticsController(configuration, context);
        }
    }

    /**
     * Only warns; the caller goes on logging whether or not onActivityStarted ran.
     */
    private void checkStartActivity() {
        if (!startActivityCalled) {
            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.W.getLevel()) {
                LOGGER.w("onActivityStarted() method should be called, before logging any other event!");
            }
        }
    }

    /**
     * Runs on a new thread because commit writes the preference to disk synchronously.
     */
    private void checkFirstStart(final Context context) {
        new Thread(new SafeRunnable() {

            @Override
            public void safeRun() {
                // Locking the singleton makes reading and writing the flag one step, so two
                // overlapping checks cannot both see true and both log an install.
                synchronized (GarvevoMobileAnalytics.this) {
                    SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                    boolean isFirst = settings.getBoolean(FIRST_START_KEY, true);
                    // On the first check the flag reads as its default true, is saved as false,
                    // and an APP_DOWNLOADED event is logged whose ctId is the store listing link
                    // prefix followed by the package name; every later check reads false and does
                    // nothing.
                    if (isFirst) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(FIRST_START_KEY, false);
                        editor.commit();

                        if (controller != null) {
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            String clickLink = ANDROID_APP_LINK_STANDARD + context.getPackageName();
                            parameters.put(CLICK_ID_KEY, clickLink);
                            controller.logEvent(AnalyticsEvent.AnalyticsEventType.APP_DOWNLOADED, parameters);
                        }
                    }
                }
            }
        }).start();
    }
}
