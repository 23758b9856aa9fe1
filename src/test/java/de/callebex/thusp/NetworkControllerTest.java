/*
 * Checks NetworkController's storage rules against the local canteen server: meal ratings dated
 * before today are dropped, a refused vote leaves no trace, and an RSS item with an empty title
 * still becomes a news entry. It also checks that a menu from an earlier day is downloaded again
 * online and kept when offline or when the download fails. Several tests run whole BdlCity or
 * MensaMenu activities and then read the results through a NetworkController on the application
 * context. Both sides use the same preferences and files.
 */
package de.callebex.thusp;

import static de.callebex.thusp.TestSupport.waitFor;
import static de.callebex.thusp.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the data jobs rest on: what expires, what is downloaded again, what the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class NetworkControllerTest {

    /**
     * The application context, so files and preferences read here are the ones the activities
     * write.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private NetworkController nc;

    @Before
    public void startServer() throws Exception {
        TestSupport.server();
        nc = new NetworkController(app);
    }

    /**
     * Returns the start of the local day daysFromToday away, in Unix seconds, because the calendar
     * is rebuilt from year, month and date alone with the time at zero. For example, midnight(-1)
     * is yesterday's 00:00.
     */
    private static long midnight(int daysFromToday) {
        Calendar now = new GregorianCalendar();
        Calendar day = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        // add rolls over months and years, so -1 on the first of a month gives the last day of the
        // month before.
        day.add(Calendar.DATE, daysFromToday);
        return day.getTimeInMillis() / 1000;
    }

    /**
     * Builds the ratedMeals preference value: a timestamp in seconds and a meals array with the
     * single meal 51101.
     */
    private static String ratedMeals(long timestamp) throws Exception {
        return new JSONObject().put("timestamp", timestamp)
                .put("meals", new JSONArray().put(new JSONObject().put("meal_id", 51101))).toString();
    }

    @Test
    public void mealRatingsExpireWhenBdlCityStartsOnALaterDay() throws Exception {
        // A timestamp of today's midnight counts as current, so this start must keep the rating.
        TestSupport.prefs().edit().putString("startup", "normal").putString("ratedMeals", ratedMeals(midnight(0))).commit();
        Robolectric.buildActivity(BdlCity.class).setup();
        waitFor("the main file", () -> nc.validateMainFile());
        assertTrue(nc.hasRated(51101, 1));

        // Yesterday's midnight lies before today, so the next start must remove the whole
        // ratedMeals entry.
        TestSupport.prefs().edit().putString("ratedMeals", ratedMeals(midnight(-1))).commit();
        Robolectric.buildActivity(BdlCity.class).setup();
        // The removal may happen after setup returns, so this polls the preference instead of
        // reading it once.
        waitFor("yesterday's ratings to go", () -> TestSupport.prefs().getString("ratedMeals", null) == null);
        assertFalse(nc.hasRated(51101, 1));
    }

    /**
     * The server refuses this vote. hasRated must stay false, and the main file must match the
     * downloaded text exactly.
     */
    @Test
    public void refusedVoteIsNotRecorded() throws Exception {
        nc.downloadMainFile();
        String mainFile = nc.readMainFile();
        nc.sendMensaRating(421, 0, 1, 0, 0);
        assertFalse(nc.hasRated(421, 0));
        assertEquals(mainFile, nc.readMainFile());
    }

    @Test
    public void newsItemWithAnEmptyTitleIsKept() throws Exception {
        // Writes raw RSS under news.json; after XMLToJSON, readNewsFile must return JSON with one
        // news entry whose heading is the empty title, not a skipped item.
        nc.SaveStringToFile("<rss><item><title></title><link>http://localhost/n</link></item></rss>",
                Context.MODE_PRIVATE, "news.json");
        nc.XMLToJSON();
        assertEquals("", new JSONObject(nc.readNewsFile()).getJSONArray("news").getJSONObject(0).getString("heading"));
    }

    @Test
    public void staleMenuIsDownloadedAgainOnlineAndKeptOfflineOrWhenTheDownloadFails() throws Exception {
        // A menu whose time is yesterday's midnight counts as stale.
        String stale = new JSONObject().put("time", midnight(-1)).put("mensa_status", "1")
                .put("menuList", new JSONArray()).toString();
        // Menus are stored per canteen in a file named m_ followed by the canteen id.
        nc.SaveStringToFile(stale, Context.MODE_PRIVATE, "m_611");
        Intent intent = new Intent(app, MensaMenu.class).putExtra("mensaId", 611).putExtra("mensaName", "Mensa Nord");
        Robolectric.buildActivity(MensaMenu.class, intent).setup();
        // validateMenu turns true only once MensaMenu's download has replaced the stale file with
        // today's menu.
        waitFor("today's menu", () -> nc.validateMenu(611));

        // Canteen 999 gets the same stale file. The test expects its download to fail with
        // errorContinue.
        nc.SaveStringToFile(stale, Context.MODE_PRIVATE, "m_999");
        Robolectric.buildActivity(MensaMenu.class, new Intent(intent).putExtra("mensaId", 999)).setup();
        waitForToast(R.string.errorContinue);
        // The stale menu must be left as it was. readMenuFile returns the text with a trailing
        // line break, hence the added newline.
        assertEquals(stale + "\n", nc.readMenuFile(999));
        // With nothing listening on localhost port 1, downloadStream must throw IOException rather
        // than return a stream.
        try {
            nc.downloadStream("http://localhost:1/");
            fail("no connection, no stream");
        } catch (IOException expected) {
        }

        // Restores the stale file for 611, which the first part replaced, before going offline.
        nc.SaveStringToFile(stale, Context.MODE_PRIVATE, "m_611");
        TestSupport.offline();
        Robolectric.buildActivity(MensaMenu.class, intent).setup();
        waitForToast(R.string.noInternet);
        assertEquals(stale + "\n", nc.readMenuFile(611));
    }
}
