/*
 * Starts BdlCity under a chosen startup preference and checks what it opens: tab 0, tab 1, or
 * MensaMenu for a saved quick-access canteen. Each start raises timesUsed, and the tenth shows a
 * rating prompt. Its neutral, negative and positive buttons reset the count, store
 * hideRatingDialog, or store rated and open ratingUrl. The news ticker and Info tab web views, the
 * contact mail and MensaMenu's own ticker are checked too. startWith writes the preference, builds
 * the activity and waits for the main file and the three-row state list, so every check sees a
 * finished start.
 */
package de.callebex.thusp;

import static de.callebex.thusp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** BdlCity's startup modes, the rating prompt, the news ticker and the Info tab. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void startServer() throws Exception {
        // Starts the local canteen server on its first call only.
        TestSupport.server();
    }

    /**
     * Each call builds a new BdlCity on the same preferences, so one test can start the app
     * several times and timesUsed grows with each start.
     */
    private BdlCity startWith(String startup) {
        TestSupport.prefs().edit().putString("startup", startup).commit();
        BdlCity activity = Robolectric.buildActivity(BdlCity.class).setup().get();
        waitFor("the main file", () -> new NetworkController(activity).validateMainFile());
        // The state list is expected to hold three rows once the main file is read. waitFor then
        // also settles the start's background threads.
        waitFor("the states", () -> ((ListView) activity.findViewById(R.id.bdlList)).getAdapter().getCount() == 3);
        return activity;
    }

    @Test
    public void startupModesOpenTheListTheFavouritesOrTheQuickAccessCanteen() {
        // normal must open tab 0, list tab 1.
        assertEquals(0, startWith("normal").getTabHost().getCurrentTab());
        assertEquals(1, startWith("list").getTabHost().getCurrentTab());

        TestSupport.prefs().edit().putString("qaMensaId", "511").putString("qaMensaName", "Alte Mensa").commit();
        BdlCity activity = startWith("quickaccess");
        // With a saved quick-access canteen, the start must send MensaMenu its id and name.
        Intent toMenu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MensaMenu.class.getName(), toMenu.getComponent().getClassName());
        assertEquals(511, toMenu.getIntExtra("mensaId", 0));
        assertEquals("Alte Mensa", toMenu.getStringExtra("mensaName"));

        // qaMensaId "0", the value Setup's reset writes, counts as no canteen, so quickaccess then
        // starts nothing.
        TestSupport.prefs().edit().putString("qaMensaId", "0").commit();
        assertNull(shadowOf(startWith("quickaccess")).getNextStartedActivity());
    }

    private AlertDialog tenthStart() {
        // With timesUsed at 9 this start is the tenth, and the prompt must be showing when
        // startWith returns.
        TestSupport.prefs().edit().putInt("timesUsed", 9).commit();
        startWith("normal");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    @Test
    public void ratingPromptFromTheTenthStart() {
        // From 8 the start only raises the count to 9; no prompt may be showing.
        TestSupport.prefs().edit().putInt("timesUsed", 8).commit();
        startWith("normal");
        assertEquals(9, TestSupport.prefs().getInt("timesUsed", 0));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Neutral sets timesUsed back to 0.
        TestSupport.press(tenthStart(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, TestSupport.prefs().getInt("timesUsed", -1));

        // Negative stores hideRatingDialog. It is removed below so the next tenth start prompts
        // again.
        TestSupport.press(tenthStart(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(TestSupport.prefs().getBoolean("hideRatingDialog", false));

        TestSupport.prefs().edit().remove("hideRatingDialog").commit();
        AlertDialog prompt = tenthStart();
        TestSupport.press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestSupport.prefs().getBoolean("rated", false));
        // The browser intent is recorded on the application, not the activity, so it is read from
        // the application's shadow.
        Intent browser = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(prompt.getContext().getString(R.string.ratingUrl), browser.getDataString());
    }

    @Test
    public void newsTickerAndInfoTabWithContactMail() throws Exception {
        BdlCity activity = startWith("normal");
        WebView ticker = activity.findViewById(R.id.newsTicker);
        // Robolectric's WebView records the last URL it was given; the ticker must load newsUrl.
        assertEquals(activity.getString(R.string.newsUrl), shadowOf(ticker).getLastLoadedUrl());
        WebView about = activity.findViewById(R.id.aboutText);
        assertEquals("file:///android_asset/info.html", shadowOf(about).getLastLoadedUrl());
        // Opening the asset and reading a first byte checks that info.html is packaged and not
        // empty.
        try (InputStream page = activity.getAssets().open("info.html")) {
            assertTrue(page.read() > 0);
        }

        // The contact button must send a chooser wrapping a mail intent with devEmail and the
        // feedback subject.
        activity.findViewById(R.id.contact).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.devEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent toMenu = new Intent(activity, MensaMenu.class).putExtra("mensaId", 611).putExtra("mensaName", "Mensa Nord");
        // MensaMenu has its own ticker, which must load the same newsUrl.
        MensaMenu menu = Robolectric.buildActivity(MensaMenu.class, toMenu).setup().get();
        WebView menuTicker = menu.findViewById(R.id.menuNewsTicker);
        assertEquals(activity.getString(R.string.newsUrl), shadowOf(menuTicker).getLastLoadedUrl());
    }
}
