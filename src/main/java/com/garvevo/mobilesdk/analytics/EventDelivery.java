/*
 * Sends analytics events as JSON by HTTP POST from a single background thread. Any event that
 * fails is kept in a shared list until retry() queues it again. deliver() turns an event into JSON
 * and queues it. stop() shuts the executor, so later sends go straight to the kept list. reinit()
 * must run before new sends can leave again.
 */
package com.garvevo.mobilesdk.analytics;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts each event as JSON to the analytics URL on a background thread, in the order given.
 * What could not be delivered is kept and sent again on retry().
 */
class EventDelivery {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(EventDelivery.class);
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Shared by the caller's thread and the delivery thread, so every access locks on the list
     * itself rather than on this object.
     */
    private final List<JSONObject> undelivered = new ArrayList<JSONObject>();
    /**
     * Volatile because setUrl may run on another thread than post(), which reads the URL anew for
     * each event.
     */
    private volatile String url;
    private ExecutorService executor;

    EventDelivery(Context context, String url) {
        this.url = url;
        reinit();
    }

    void setUrl(String url) {
        this.url = url;
    }

    /** Starts the delivery thread again after stop(). */
    synchronized void reinit() {
        // A shut-down executor cannot take tasks again, so a new one replaces it.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /** Lets what was handed in go out, then ends the delivery thread. */
    synchronized void stop() {
        executor.shutdown();
    }

    synchronized void deliver(AnalyticsEvent event) {
        try {
            send(event.toJSONObject());
        } catch (JSONException e) {
            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.W.getLevel()) {
                LOGGER.w("Event could not be written: " + e.getMessage());
            }
        }
    }

    synchronized void retry() {
        List<JSONObject> again;
        synchronized (undelivered) {
            // Copies and empties the list under its lock before sending, since posts that fail
            // during the loop add back into this same list.
            again = new ArrayList<JSONObject>(undelivered);
            undelivered.clear();
        }
        for (JSONObject json : again) {
            send(json);
        }
    }

    private void send(final JSONObject json) {
        // After stop() events are kept instead of queued, so a retry() after reinit() sends them.
        if (executor.isShutdown()) {
            keep(json);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!post(json)) {
                    keep(json);
                }
            }
        });
    }

    private void keep(JSONObject json) {
        synchronized (undelivered) {
            undelivered.add(json);
        }
    }

    private boolean post(JSONObject json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Only a 2xx status counts as delivered: 204 passes, while 301 or 500 keeps the event
            // for a later retry().
            return code >= 200 && code < 300;
        } catch (Exception e) {
            if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.W.getLevel()) {
                LOGGER.w("Event not delivered: " + e.getMessage());
            }
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
