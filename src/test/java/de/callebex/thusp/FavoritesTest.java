/*
 * Robolectric tests of the Favorites screen. Each starts from two stored favourites, with the
 * second set as quick-access canteen and startup set to quickaccess. They check the rows, the
 * underline marking the quick-access row, and that a tap starts MensaMenu for that canteen. They
 * also check what the context actions do to the preferences and the list: deleting one or all,
 * turning quick access off and on, and rating. Actions are fired by calling onContextItemSelected
 * with an item made for a list position, not through a long press.
 */
package de.callebex.thusp;

import static de.callebex.thusp.TestSupport.contextItem;
import static de.callebex.thusp.TestSupport.drawableOf;
import static de.callebex.thusp.TestSupport.waitFor;
import static de.callebex.thusp.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The favourites tab, its quick access canteen and its long press actions. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final SharedPreferences prefs = TestSupport.prefs();
    private Favorites activity;
    private ListView list;

    /**
     * Builds one favourite in the JSON shape stored under the favList preference, always with a
     * rate of 0.
     */
    private static JSONObject favourite(int id, String name, int index, int bdl, int city) throws Exception {
        return new JSONObject().put("mensa_id", id).put("mensa_name", name).put("mensa_rate", 0)
                .put("mensa_index", index).put("bdl_id", bdl).put("city_id", city);
    }

    @Before
    public void twoFavouritesTheSecondForQuickAccess() throws Exception {
        JSONArray favourites = new JSONArray().put(favourite(412, "Mensa Garching", 1, 0, 0))
                .put(favourite(511, "Alte Mensa", 0, 1, 0));
        // qaMensaId is stored as a string and must equal the second favourite's id 511 for its row
        // to be underlined.
        prefs.edit().putString("favList", new JSONObject().put("favorites", favourites).toString())
                .putString("qaMensaId", "511").putString("qaMensaName", "Alte Mensa").putString("startup", "quickaccess").commit();
        activity = Robolectric.buildActivity(Favorites.class).setup().get();
        list = activity.findViewById(R.id.favoritesList);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private CharSequence label(int position) {
        return ((TextView) row(position).findViewById(R.id.label)).getText();
    }

    private boolean underlined(int position) {
        CharSequence text = label(position);
        // A row counts as underlined only if its label is a Spanned carrying at least one
        // UnderlineSpan; plain text counts as not underlined.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), UnderlineSpan.class).length > 0;
    }

    private void select(int item, int position) {
        activity.onContextItemSelected(contextItem(item, position));
    }

    @Test
    public void listsFavouritesWithQuickAccessUnderlinedAndATapOpensTheMenu() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mensa Garching", label(0).toString());
        assertFalse(underlined(0));
        assertEquals("Alte Mensa", label(1).toString());
        assertTrue(underlined(1));
        // A context menu listener is present while real favourites are listed; the delete test
        // checks that it is gone once only the placeholder is left.
        assertNotNull(shadowOf(list).getOnCreateContextMenuListener());

        list.performItemClick(null, 1, 1);
        Intent toMenu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MensaMenu.class.getName(), toMenu.getComponent().getClassName());
        assertEquals(511, toMenu.getIntExtra("mensaId", 0));
        assertEquals("Alte Mensa", toMenu.getStringExtra("mensaName"));
    }

    @Test
    public void deletingOneThenTheLastLeavesThePlaceholder() {
        select(R.id.mensa_delete, 1);
        // Deleting the quick-access favourite sets qaMensaId to "0" rather than removing the key.
        assertEquals("0", prefs.getString("qaMensaId", null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mensa Garching", label(0).toString());

        select(R.id.mensa_delete, 0);
        // Deleting the last favourite removes favList altogether. The list then shows one
        // placeholder row with the listEmpty text and the no_rating image. That row has no context
        // menu and starts nothing when tapped.
        assertNull(prefs.getString("favList", null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.listEmpty), label(0).toString());
        assertEquals(R.drawable.no_rating, drawableOf((ImageView) row(0).findViewById(R.id.mensaRating)));
        assertNull(shadowOf(list).getOnCreateContextMenuListener());
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteAllAndQuickAccessOffAndOn() {
        select(R.id.qaDisable, 1);
        assertEquals("normal", prefs.getString("startup", null));
        // Turning quick access off removes the key and switches startup back to normal, and the
        // row loses its underline.
        assertFalse(prefs.contains("qaMensaId"));
        assertFalse(underlined(1));

        select(R.id.qaEnable, 0);
        assertEquals("quickaccess", prefs.getString("startup", null));
        assertEquals("412", prefs.getString("qaMensaId", null));
        assertEquals("Mensa Garching", prefs.getString("qaMensaName", null));
        assertTrue(underlined(0));

        // Delete-all clears the favourites, the quick-access canteen and the quickaccess startup
        // mode in one step.
        select(R.id.list_Delete, 0);
        assertNull(prefs.getString("favList", null));
        assertFalse(prefs.contains("qaMensaId"));
        assertEquals("normal", prefs.getString("startup", null));
        assertEquals(activity.getString(R.string.listEmpty), label(0).toString());
    }

    @Test
    public void ratingAFavouriteShowsItsNewStars() throws Exception {
        TestSupport.server();
        // The rating below runs with the main file already saved locally.
        new NetworkController(activity).downloadMainFile();
        select(R.id.mensa_rate, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingStars)).setRating(3);
        // Three stars must then show as the star3 drawable in the row, and hasRated(412, 0) must
        // record the canteen as rated.
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.ratingSuccess);
        assertEquals(R.drawable.star3, drawableOf((ImageView) row(0).findViewById(R.id.mensaRating)));
        assertTrue(new NetworkController(activity).hasRated(412, 0));

        select(R.id.mensa_rate, 0);
        // A second rating of the same canteen is refused with the mensaAlreadyRated toast.
        waitForToast(R.string.mensaAlreadyRated);
    }
}
