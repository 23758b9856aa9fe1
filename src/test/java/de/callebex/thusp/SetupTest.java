/*
 * Tests the Setup preference screen, built fresh before each test. It covers the colour of the
 * first title, the values the startup and price lists store, and the removal of the quick-access
 * canteen when startup leaves quickaccess. It also covers the reset confirmed through a dialog and
 * the contact entry's mail chooser. Listeners are called directly on the Preference objects, and
 * results are read from the default shared preferences, the app's files and the intents
 * Robolectric records.
 */
package de.callebex.thusp;

import static de.callebex.thusp.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings, the reset and the contact mail. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * The same default preferences the screen writes, read through the application context.
     */
    private final SharedPreferences prefs = TestSupport.prefs();
    private Setup activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Setup.class).setup().get();
    }

    /**
     * findPreference on the activity is deprecated; the helper keeps the warning in one place.
     */
    @SuppressWarnings("deprecation")
    private Preference preference(String key) {
        return activity.findPreference(key);
    }

    @Test
    public void titlesAreDarkOnTheWhiteList() {
        ListView list = activity.getListView();
        TextView title = list.getAdapter().getView(0, null, list).findViewById(android.R.id.title);
        assertEquals("Start der App", title.getText().toString());
        // A red channel below 0x80 means the title is dark against the white list, where a white
        // title would give 0xFF.
        assertTrue(Color.red(title.getCurrentTextColor()) < 0x80);
    }

    @Test
    public void startupAndPriceListsAndLeavingQuickAccessDropsItsCanteen() {
        ListPreference startup = (ListPreference) preference("startup");
        // StartupTest writes these same strings as startup values, so they must match exactly.
        assertArrayEquals(new CharSequence[] {"welcome", "normal", "list", "quickaccess"}, startup.getEntryValues());
        assertArrayEquals(new CharSequence[] {"1", "2", "3", "4"}, ((ListPreference) preference("price")).getEntryValues());

        prefs.edit().putString("qaMensaId", "511").putString("qaMensaName", "Alte Mensa").commit();
        // Calls the listener as picking an entry would; staying on quickaccess must keep the saved
        // canteen.
        startup.getOnPreferenceChangeListener().onPreferenceChange(startup, "quickaccess");
        assertTrue(prefs.contains("qaMensaId"));
        // Switching to list must delete both qaMensaId and qaMensaName.
        startup.getOnPreferenceChangeListener().onPreferenceChange(startup, "list");
        assertFalse(prefs.contains("qaMensaId"));
        assertFalse(prefs.contains("qaMensaName"));
    }

    @Test
    public void resetAsksThenResetsSettingsAndDeletesStoredMenus() throws Exception {
        NetworkController nc = new NetworkController(activity);
        // Stores a menu file for canteen 511 and lists it with addToMenusList, so the reset has a
        // stored menu to delete.
        nc.SaveStringToFile("{}", Context.MODE_PRIVATE, "m_511");
        nc.addToMenusList(511);
        // Each setting is moved away from what the reset writes, so every assert below sees a
        // change.
        prefs.edit().putString("startup", "list").putString("favList", "{}").putString("price", "2")
                .putString("qaMensaId", "511").putString("qaMensaName", "Alte Mensa").commit();

        Preference reset = preference("reset");
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        // The click must first open a confirming dialog.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        TestSupport.press(ask, DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.settingsReset);
        assertEquals("welcome", prefs.getString("startup", null));
        assertFalse(prefs.contains("favList"));
        // The reset writes id "0" with an empty name instead of removing the entry. StartupTest
        // treats qaMensaId "0" as no quick-access canteen.
        assertEquals("0", prefs.getString("qaMensaId", null));
        assertEquals("", prefs.getString("qaMensaName", null));
        assertEquals("4", prefs.getString("price", null));
        // The menu file listed by addToMenusList must be gone from the app's files.
        assertFalse(activity.getFileStreamPath("m_511").exists());
    }

    @Test
    public void contactOpensAMailChooser() {
        Preference contact = preference("contact");
        contact.getOnPreferenceClickListener().onPreferenceClick(contact);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent as EXTRA_INTENT; its first recipient must be devEmail.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.devEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
