/*
 * Drives the MensenList activity under Robolectric against the local canteen server from
 * TestSupport.server, with the main file downloaded before each test so that the activity has
 * canteens to list. open builds the activity for a state id, city id and city name and waits until
 * its list has rows, and stars reports which drawable a row's rating image was made from. The
 * tests act through the activity's context-menu handler with items from TestSupport.contextItem.
 * They check the outcome through toasts, started intents, the default shared preferences and the
 * stored main file.
 */
package de.callebex.thusp;

import static de.callebex.thusp.TestSupport.contextItem;
import static de.callebex.thusp.TestSupport.drawableOf;
import static de.callebex.thusp.TestSupport.waitFor;
import static de.callebex.thusp.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A city's canteens with their stars, adding one to the favourites, rating one. */
@RunWith(RobolectricTestRunner.class)
public class MensenListTest {

    /**
     * Replaced on each call to open, so a test can open a second city and go on with the new
     * activity.
     */
    private MensenList activity;
    private ListView list;

    /**
     * Runs before each test, so the main file is on disk before any activity is built.
     */
    @Before
    public void downloadMainFile() throws Exception {
        // TestSupport.server starts the server only on its first call and returns the running one
        // after that, so calling it before every test is cheap.
        TestSupport.server();
        new NetworkController(RuntimeEnvironment.getApplication()).downloadMainFile();
    }

    private void open(int bdlId, int cityId, String cityName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MensenList.class)
                .putExtra("bdlId", bdlId).putExtra("cityId", cityId).putExtra("cityName", cityName);
        // setup runs the activity through create, start and resume, so its views exist once get
        // returns.
        activity = Robolectric.buildActivity(MensenList.class, intent).setup().get();
        list = activity.findViewById(R.id.cityMensaList);
        // The adapter may still be empty when setup returns. waitFor idles the main looper until a
        // row exists and the app's threads have ended, so counts and rows read later are final.
        waitFor("the canteens", () -> list.getAdapter().getCount() > 0);
    }

    /**
     * getView gets no view to reuse, so each call builds the row anew from the adapter's current
     * data. That is why a changed rating shows here without touching the visible list.
     */
    private int stars(int position) {
        return drawableOf((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.mensaRating));
    }

    @Test
    public void canteensOfTheCityWithStarsAndATapOpensTheMenu() {
        open(0, 0, "München");
        assertEquals("München", ((TextView) activity.findViewById(R.id.cityName)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.label);
        assertEquals("Mensa Garching", name.getText().toString());
        // Position 1 and id 1 reach the list's item click listener as a tap would; the listener
        // needs no clicked view.
        list.performItemClick(null, 1, 1);
        // Robolectric records the intent instead of starting the activity, so the extras sent for
        // row 1 can be read back.
        Intent toMenu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MensaMenu.class.getName(), toMenu.getComponent().getClassName());
        assertEquals(412, toMenu.getIntExtra("mensaId", 0));
        assertEquals("Mensa Garching", toMenu.getStringExtra("mensaName"));

        // A fresh activity for another city; its first canteen is expected to show the not-rated
        // image.
        open(0, 1, "Würzburg");
        assertEquals(R.drawable.not_rated, stars(0));
    }

    @Test
    public void addingToFavouritesTwiceSaysItIsThereAlready() throws Exception {
        open(1, 0, "Dresden");
        // Acts as choosing add-to-favourites after a long press on row 0.
        activity.onContextItemSelected(contextItem(R.id.mensa_flAdd, 0));
        waitForToast(R.string.favSuccess);
        // favList holds a JSON object whose favorites array stores, for each canteen, its id, name
        // and row index, plus the state id and city id the list was opened with, here 1 and 0.
        JSONObject fav = new JSONObject(TestSupport.prefs().getString("favList", null))
                .getJSONArray("favorites").getJSONObject(0);
        assertEquals(511, fav.getInt("mensa_id"));
        assertEquals("Alte Mensa", fav.getString("mensa_name"));
        assertEquals(0, fav.getInt("mensa_index"));
        assertEquals(1, fav.getInt("bdl_id"));
        assertEquals(0, fav.getInt("city_id"));

        // Adding the same row again must show favExists and leave the array at one entry.
        activity.onContextItemSelected(contextItem(R.id.mensa_flAdd, 0));
        waitForToast(R.string.favExists);
        assertEquals(1, new JSONObject(TestSupport.prefs().getString("favList", null)).getJSONArray("favorites").length());
    }

    @Test
    public void ratingACanteenSendsTheVoteAndShowsTheNewStarsOnce() throws Exception {
        open(2, 0, "Berlin");
        activity.onContextItemSelected(contextItem(R.id.mensa_rate, 0));
        // The latest dialog is the rating dialog that the context item just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingStars)).setRating(4);
        // press clicks the positive button, then settles the looper and the app's threads so the
        // vote can be sent.
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.ratingSuccess);
        // The row shows four stars only after the new rating is stored, so this polls instead of
        // reading once.
        waitFor("four stars", () -> stars(0) == R.drawable.star4);
        // A new NetworkController is used, so the check goes through what the app stored rather
        // than through the activity's objects.
        assertTrue(new NetworkController(activity).hasRated(611, 0));
        assertTrue(new NetworkController(activity).readMainFile().contains("\"rate\":4"));

        // A second vote on the same canteen must be refused with mensaAlreadyRated.
        activity.onContextItemSelected(contextItem(R.id.mensa_rate, 0));
        waitForToast(R.string.mensaAlreadyRated);

        // Clears the recorded toasts, so only toasts from the offline attempt can meet the next
        // wait.
        ShadowToast.reset();
        // This canteen is already rated, yet the test expects noInternet. The connection check
        // therefore has to come before the already-rated check.
        TestSupport.offline();
        activity.onContextItemSelected(contextItem(R.id.mensa_rate, 0));
        waitForToast(R.string.noInternet);
    }
}
