/*
 * Robolectric tests of MensaMenu and ImageMenu, with TestSupport.server() set up before each test.
 * open() creates the menu screen for a canteen id and name. It then waits until the adapter has
 * groups and NetworkController accepts the stored menu for that id, so every check reads a
 * downloaded, saved menu. The tests cover day groups and price text per price preference, a closed
 * canteen's report dialog, and the image-only canteen's redirect and contact mails. They also
 * cover rating today's meal once, reloading from the local file, and forwarding a meal.
 */
package de.callebex.thusp;

import static de.callebex.thusp.TestSupport.drawableOf;
import static de.callebex.thusp.TestSupport.waitFor;
import static de.callebex.thusp.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** A canteen's menu, rating and forwarding a meal, the image-only menu. */
@RunWith(RobolectricTestRunner.class)
public class MensaMenuTest {

    private static final int ALTE_MENSA = 511;
    private MensaMenu activity;
    private ExpandableListView list;
    private ExpandableListAdapter adapter;

    @Before
    public void startServer() throws Exception {
        TestSupport.server();
    }

    private Intent intent(Class<?> screen, int mensaId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("mensaId", mensaId).putExtra("mensaName", name);
    }

    private void open(int mensaId, String name) {
        activity = Robolectric.buildActivity(MensaMenu.class, intent(MensaMenu.class, mensaId, name)).setup().get();
        list = activity.getExpandableListView();
        adapter = list.getExpandableListAdapter();
        // Waiting on both conditions means the list is filled and the menu file for this id is
        // valid before any test reads rows or the file.
        waitFor("the menu", () -> adapter.getGroupCount() > 0 && new NetworkController(activity).validateMenu(mensaId));
    }

    private View child(int group, int child) {
        // Passes no view to reuse, so each call builds a fresh child row.
        return adapter.getChildView(group, child, false, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsTheMenuAndShowsDaysAndTheChosenPrices() throws Exception {
        TestSupport.prefs().edit().putString("price", "1").commit();
        open(ALTE_MENSA, "Alte Mensa");
        assertEquals(7, adapter.getGroupCount());
        assertTrue(TestSupport.prefs().getString("menusSaved", "").contains("511"));
        // Calendar counts Sunday as 1, so subtracting 1 gives 0 for Sunday through 6 for Saturday,
        // the order of the drawable arrays below.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        View todayRow = adapter.getGroupView(0, false, null, list);
        assertEquals(new MensaDayItem(System.currentTimeMillis() / 1000).dateFormated, text(todayRow, R.id.groupName));
        int[] colour = {R.drawable.sonntag_col_1, R.drawable.montag_col_1, R.drawable.dienstag_col_1,
            R.drawable.mittwoch_col_1, R.drawable.donnerstag_col_1, R.drawable.freitag_col_1, R.drawable.samstag_col_1};
        int[] grey = {R.drawable.sonntag_bw_1, R.drawable.montag_bw_1, R.drawable.dienstag_bw_1,
            R.drawable.mittwoch_bw_1, R.drawable.donnerstag_bw_1, R.drawable.freitag_bw_1, R.drawable.samstag_bw_1};
        // Today's group shows its weekday in colour and the next group the following day in grey;
        // on a Saturday today is 6 and (6 + 1) % 7 wraps to Sunday's grey image.
        assertEquals(colour[today], drawableOf((ImageView) todayRow.findViewById(R.id.dayPic)));
        assertEquals(grey[(today + 1) % 7],
                drawableOf((ImageView) adapter.getGroupView(1, false, null, list).findViewById(R.id.dayPic)));
        assertTrue(text(child(0, 0), R.id.price).matches("Student/in: \\d,\\d\\d"));

        // Price value 1 gives the Student/in label (checked above), 2 Bedienstete, 3 Gast, and 4
        // all three joined by slashes. Every price must be one digit, a comma and two digits.
        String[][] prices = {{"2", "Bedienstete: "}, {"3", "Gast: "}, {"4", "Student/in: .*/Bedienstete: .*/Gast: "}};
        for (String[] price : prices) {
            TestSupport.prefs().edit().putString("price", price[0]).commit();
            // Reopens the screen so the menu is built with the new preference.
            open(ALTE_MENSA, "Alte Mensa");
            assertTrue(text(child(0, 0), R.id.price), text(child(0, 0), R.id.price).matches(price[1] + "\\d,\\d\\d"));
        }

        // m_511 is this canteen's menu file; deleting it lets the length check show that the
        // reload button downloaded it anew.
        File menuFile = activity.getFileStreamPath("m_511");
        assertTrue(menuFile.delete());
        activity.findViewById(R.id.menuReload).performClick();
        waitFor("the menu file", () -> menuFile.length() > 0);
    }

    @Test
    public void closedCanteenDialogReportsItAsWrong() throws Exception {
        open(421, "Mensa am Hubland");
        assertEquals(activity.getString(R.string.noMealAvailable), text(child(0, 0), R.id.dishName));
        // Expanding the only group of a closed canteen raises the closed dialog. Confirming it
        // reports the id to the server, shows the thanks toast and finishes the screen.
        list.expandGroup(0);
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.mensaClosed), shadowOf(closed).getMessage().toString());
        TestSupport.press(closed, DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.feedbackThanx);
        assertTrue(TestSupport.server().getReports().contains(421));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageOnlyCanteenOpensTheImageMenuAndOffersContactMails() {
        open(412, "Mensa Garching");
        assertEquals(activity.getString(R.string.pdfTitle), text(child(0, 0), R.id.dishName));
        // A click on the single row starts ImageMenu for the same id instead of showing meals.
        activity.onChildClick(list, null, 0, 0, 0);
        Intent toImage = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageMenu.class.getName(), toImage.getComponent().getClassName());
        assertEquals(412, toImage.getIntExtra("mensaId", 0));

        activity.onContextItemSelected(new RoboMenuItem(R.id.sw_contact));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.mailTitleStudwerk), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body puts the canteen name right after "der Mensa", which is why the expected
        // text repeats the word.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("der Mensa Mensa Garching ist nur als Bild"));
        activity.onContextItemSelected(new RoboMenuItem(R.id.dev_contact));
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.devEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Fehler im Speiseplan der Mensa Mensa Garching (412)", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imageMenuShowsTheCanteensPageAndGoesBack() {
        ImageMenu image = Robolectric.buildActivity(ImageMenu.class, intent(ImageMenu.class, 412, "Mensa Garching")).setup().get();
        WebView page = image.findViewById(R.id.webview02);
        // The loaded URL is the configured imageMenuUrl with the canteen id appended.
        assertEquals(image.getString(R.string.imageMenuUrl) + "412", shadowOf(page).getLastLoadedUrl());
        image.findViewById(R.id.imgMenuBack).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void todaysMealIsRatedOnceAndOtherDaysNot() throws Exception {
        open(ALTE_MENSA, "Alte Mensa");
        child(0, 1).findViewById(R.id.rate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Drawing another row while the dialog is open checks that the rating lands on the meal
        // that was clicked, not on the last row built.
        child(0, 0); // another row drawn while the dialog is open
        ((RatingBar) dialog.findViewById(R.id.ratingStars)).setRating(5);
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.ratingSuccess);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Meal ids combine canteen, weekday and meal index; on a Wednesday today is 3, so the
        // second meal is 511 * 100 + 3 * 10 + 1 = 51131.
        int mealId = ALTE_MENSA * 100 + today * 10 + 1;
        assertTrue(new NetworkController(activity).hasRated(mealId, 1));
        JSONObject meal = new JSONObject(new NetworkController(activity).readMenuFile(ALTE_MENSA))
                .getJSONArray("menuList").getJSONObject(0).getJSONArray("daily_menu").getJSONObject(0)
                .getJSONArray("meals").getJSONObject(1);
        // The saved menu file keeps the new rating on the meal itself.
        assertEquals(5, meal.getInt("rate"));
        View rated = child(0, 1);
        // The rate button hides on the rated meal. Passing that same view as the reused view for
        // meal 0 checks that the button shows again there.
        assertEquals(View.INVISIBLE, rated.findViewById(R.id.rate).getVisibility());
        assertEquals(View.VISIBLE, adapter.getChildView(0, 0, false, rated, list).findViewById(R.id.rate).getVisibility());

        child(0, 1).findViewById(R.id.rate).performClick();
        waitForToast(R.string.alreadyRated);
        // Group 1 is the next day, whose meals cannot be rated yet.
        child(1, 0).findViewById(R.id.rate).performClick();
        waitForToast(R.string.cannotRateToday);
    }

    @Test
    public void reloadedMenuReachesTheListOnTheUiThreadAndABrokenOneSaysSo() {
        open(ALTE_MENSA, "Alte Mensa");
        NetworkController nc = new NetworkController(activity);
        long now = System.currentTimeMillis() / 1000;
        nc.SaveStringToFile("{\"time\":" + now + ",\"mensa_status\":\"1\",\"menuList\":[]}", Context.MODE_PRIVATE, "m_511");
        activity.loadFromLocalFile();
        // Right after the reload and the worker threads, the list still has seven groups, since
        // the change reaches the adapter only on the UI thread. It then drops to the single group
        // of a closed canteen.
        TestSupport.awaitWorkers();
        assertEquals(7, adapter.getGroupCount());
        waitFor("the closed menu", () -> adapter.getGroupCount() == 1);

        // Without mensa_status the saved file counts as broken, and the screen shows
        // errorContinue.
        nc.SaveStringToFile("{\"time\":" + now + ",\"menuList\":[]}", Context.MODE_PRIVATE, "m_511");
        activity.loadFromLocalFile();
        waitForToast(R.string.errorContinue);
    }

    @Test
    public void forwardingAMealMailsItsText() {
        open(ALTE_MENSA, "Alte Mensa");
        child(0, 0).findViewById(R.id.recommend).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Forwarding goes through a chooser; the wrapped mail intent's text must contain both the
        // dish name and the canteen name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String name = text(child(0, 0), R.id.dishName);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(name));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Alte Mensa"));
    }
}
