package com.garvevo.mobilesdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A session's events reach the configured analytics server as JSON, or go again once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Takes count events, failing when none comes within ten seconds. Events are filed by metric
     * because their order is not checked, and a metric arriving twice fails.
     */
    private static void receive(LinkedBlockingQueue<JSONObject> received, Map<String, JSONObject> byMetric, int count)
            throws Exception {
        for (int i = 0; i < count; i++) {
            JSONObject event = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("only " + byMetric.keySet() + " arrived", event);
            assertNull("a second " + event.getString("metric"), byMetric.put(event.getString("metric"), event));
        }
    }

    @Test
    public void sessionAndPurchaseArriveAsJsonAndRefusedEventsGoAgain() throws Exception {
        final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
        final LinkedBlockingQueue<String> refused = new LinkedBlockingQueue<String>();
        final AtomicBoolean failing = new AtomicBoolean();
        // Port 0 lets the system pick a free loopback port, which is read back into the
        // configuration.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/analytic/event", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            in.transferTo(body);
            if (failing.get()) {
                refused.add(body.toString(StandardCharsets.UTF_8.name()));
                // A 503 makes post() fail, so the refused event is kept for the retry later on.
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            try {
                received.add(new JSONObject(body.toString(StandardCharsets.UTF_8.name())));
            } catch (Exception e) {
                // A body that is not JSON still arrives as an empty object. The test then fails at
                // once on its missing metric instead of waiting out the timeout.
                received.add(new JSONObject());
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            GarvevoMobileAnalyticsConfiguration config = new GarvevoMobileAnalyticsConfiguration();
            // The default scheme is https. The local server speaks plain http.
            assertEquals("https", config.getScheme());
            config.setScheme("http");
            config.setDomain("localhost");
            config.setPort(server.getAddress().getPort());
            GarvevoMobileAnalytics analytics = GarvevoMobileAnalytics.getInstance();
            analytics.setConfiguration(config);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Activity second = Robolectric.buildActivity(Activity.class).setup().get();

            Map<String, JSONObject> byMetric = new HashMap<String, JSONObject>();
            analytics.onActivityStarted(activity);
            // The second activity starts no new session, so two events arrive here: start and
            // install.
            analytics.onActivityStarted(second);
            receive(received, byMetric, 2);
            analytics.logPurchaseEvent("essen", "menue", 4.5, "EUR");
            // Stopping the second activity keeps the session running. Only the last stop ends it
            // and sends stop.
            analytics.onActivityStopped(second);
            analytics.onActivityStopped(activity);
            receive(received, byMetric, 2);
            // After purchase and stop, nothing else may come within a second, which proves install
            // was sent only once.
            assertNull("one install event only", received.poll(1, TimeUnit.SECONDS));
            JSONObject purchase = byMetric.get("purchase");
            assertEquals("essen", purchase.getString("category"));
            assertEquals("menue", purchase.getString("label"));
            assertEquals(4.5, purchase.getDouble("amount"), 0);
            assertEquals("EUR", purchase.getString("currency"));
            assertEquals(activity.getPackageName(), purchase.getString("appId"));
            assertEquals("Android", purchase.getString("osName"));
            assertNotNull(byMetric.get("start"));
            assertNotNull(byMetric.get("stop"));
            // The install event carries the store link built from the package name.
            assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                    byMetric.get("install").getString("ctId"));

            // While the server refuses, the new session's start is answered with 503 and kept.
            failing.set(true);
            analytics.onActivityStarted(activity);
            assertNotNull(refused.poll(10, TimeUnit.SECONDS));
            failing.set(false);
            JSONObject again = null;
            // Each pass sends a connectivity change and runs the main looper so that the receiver
            // can trigger a resend. That makes up to 50 tries of 200 ms each.
            for (int tries = 0; again == null && tries < 50; tries++) {
                activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
                again = received.poll(200, TimeUnit.MILLISECONDS);
            }
            // The resent event is the start that was refused earlier.
            assertEquals("start", again.getString("metric"));
        } finally {
            server.stop(0);
        }
    }
}
