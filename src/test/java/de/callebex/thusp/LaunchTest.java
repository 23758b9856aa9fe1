/*
 * Robolectric tests of the ManiacMensa launcher. Online, it saves startup as normal, loads the
 * welcome page into its web view and starts nothing until the page finishes. A timer then starts
 * BdlCity and finishes the launcher. Offline, it saves normal and starts BdlCity during setup.
 */
package de.callebex.thusp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher plays the welcome page once online, else opens BdlCity at once. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private String startup() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("startup", null);
    }

    @Test
    public void welcomePagePlaysOnceThenItsTimerOpensBdlCity() {
        ActivityController<ManiacMensa> controller = Robolectric.buildActivity(ManiacMensa.class).setup();
        ManiacMensa activity = controller.get();
        assertEquals("normal", startup());
        WebView page = activity.findViewById(R.id.webview01);
        assertEquals(activity.getString(R.string.animationUrl), shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Finishing the page by hand starts the timer. After the main looper idles 7000 ms nothing
        // has started; 1500 ms more (8500 in all) is enough. So the delay is over 7000 ms and at
        // most 8500 ms.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BdlCity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // BdlCity is started only once, not again by a later tick.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineSavesNormalAndOpensBdlCityAtOnce() {
        TestSupport.offline();
        ManiacMensa activity = Robolectric.buildActivity(ManiacMensa.class).setup().get();
        assertEquals("normal", startup());
        assertEquals(BdlCity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
