package de.callebex.thusp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ImageView;

import canteenserver.CanteenServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** What the app's tests share: the canteen server stand-in, waiting for the app's threads, and the device's state. */
final class TestSupport {

    /**
     * One server for the whole test run; it is never stopped.
     */
    private static CanteenServer server;

    private TestSupport() {
    }

    /** The stand-in on the port that strings.xml names, started once for all tests. */
    static synchronized CanteenServer server() throws Exception {
        // Started only on the first call; every later call gets the same instance.
        if (server == null) {
            server = new CanteenServer("stubs/canteens.json");
            server.start(CanteenServer.PORT);
        }
        return server;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the app's background work has made the condition true, then until
     * none of the app's worker threads is left, so that lists they rebuild are whole when read.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // 500 tries with 20 ms pauses give the app about ten seconds plus looper time.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // The thread that made the condition true may still be adding to the list.
                settle();
                return;
            }
            pause();
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Idles the main looper until no thread but the test's own runs the app's code, then once more. */
    static void settle() {
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!appThreadAlive()) {
                // A thread may post to the looper just before it ends; the second check ensures
                // that idle started no new thread.
                shadowOf(Looper.getMainLooper()).idle();
                if (!appThreadAlive()) {
                    return;
                }
            }
            pause();
        }
        throw new AssertionError("the app's threads did not end");
    }

    /** Waits, without running the main looper, until none of the app's worker threads is left. */
    static void awaitWorkers() {
        // Leaves posted work queued, so a test can see the state before it runs.
        for (int tries = 0; appThreadAlive(); tries++) {
            if (tries == 500) {
                throw new AssertionError("the app's threads did not end");
            }
            pause();
        }
    }

    private static boolean appThreadAlive() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The test classes share the app's package, so the test's own thread would always
            // match.
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    // A thread counts as the app's if any of its frames is in this package.
                    if (frame.getClassName().startsWith("de.callebex.thusp.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    static void waitForToast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // showedToast looks at every toast since the last reset, so an earlier toast with the same
        // text also passes.
        waitFor("toast " + expected, () -> ShadowToast.showedToast(expected));
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the main looper so the click reaches the dialog's listener.
        settle();
    }

    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A context menu item as a long press on the list row at position gives it. */
    static MenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // No row view; the id equals the position.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and both mobile and Wi-Fi disconnected, so every way of checking
        // reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }
}
