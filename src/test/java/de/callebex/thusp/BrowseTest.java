/*
 * Robolectric tests of BdlCity's drill-down list: states from the main file, a state's cities,
 * back to the states, and a city click that starts MensenList with the chosen ids. @Before sets up
 * the server and the normal startup preference. Each test creates the activity itself, so tests
 * that need offline mode or a prepared file arrange it before start(). Rows are read by building
 * views from the adapter, and checks wait through TestSupport because loading finishes later than
 * the calls that start it.
 */
package de.callebex.thusp;

import static de.callebex.thusp.TestSupport.waitFor;
import static de.callebex.thusp.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** BdlCity lists the states of the main file, a state's cities, and opens a city's canteens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private BdlCity activity;
    private ListView list;

    @Before
    public void startNormally() throws Exception {
        TestSupport.server();
        TestSupport.prefs().edit().putString("startup", "normal").commit();
    }

    private void start() {
        activity = Robolectric.buildActivity(BdlCity.class).setup().get();
        list = activity.findViewById(R.id.bdlList);
    }

    /**
     * Builds a fresh row view from the adapter and reads its label, so the check does not depend
     * on what the ListView has laid out.
     */
    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.label)).getText().toString();
    }

    private void waitForRows(String first, int count) {
        // Checking the first label as well as the count tells the state list apart from a city
        // list.
        waitFor(first, () -> list.getAdapter().getCount() == count && row(0).equals(first));
    }

    @Test
    public void statesThenCitiesThenBackThenCanteensOfACity() {
        start();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The loading dialog shows one of the configured loading messages, so any of them passes.
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.loading_messages))
                .contains(shadowOf(loading).getMessage().toString()));
        waitForRows("Bayern", 3);
        assertEquals("Berlin", row(2));
        assertTrue(!loading.isShowing());

        list.performItemClick(null, 0, 0);
        // Loads again while the city list is pending. After the worker threads finish, the list
        // must still hold the three states, as new rows reach the adapter only once posted to the
        // UI thread.
        activity.loadFromLocalFile();
        TestSupport.awaitWorkers();
        assertEquals("rows change on the UI thread only", 3, list.getAdapter().getCount());
        waitForRows("München", 2);
        assertEquals("Bayern", ((TextView) activity.findViewById(R.id.mainHeading)).getText().toString());

        activity.findViewById(R.id.mainBack).performClick();
        waitForRows("Bayern", 3);
        list.performItemClick(null, 0, 0);
        waitForRows("München", 2);
        list.performItemClick(null, 1, 1);
        Intent toCity = shadowOf(activity).getNextStartedActivity();
        assertEquals(MensenList.class.getName(), toCity.getComponent().getClassName());
        // The ids are list positions: the state clicked at index 0 and the city at index 1.
        assertEquals(0, toCity.getIntExtra("bdlId", -1));
        assertEquals(1, toCity.getIntExtra("cityId", -1));
        assertEquals("Würzburg", toCity.getStringExtra("cityName"));
    }

    @Test
    public void reloadDownloadsTheMainFileAgain() {
        start();
        waitForRows("Bayern", 3);
        File mainFile = activity.getFileStreamPath(activity.getString(R.string.menuFile));
        // Deleting the file first lets the later length check prove that reload downloaded it
        // anew.
        assertTrue(mainFile.delete());
        activity.findViewById(R.id.reload).performClick();
        waitFor("the main file", () -> mainFile.length() > 0);
        waitForRows("Bayern", 3);
    }

    @Test
    public void aBrokenMainFileSaysSo() {
        // A main file whose only entry has just a bdl_id, with no network to replace it, must end
        // in the errorContinue toast.
        new NetworkController(RuntimeEnvironment.getApplication()).SaveStringToFile("{\"menu\":[{\"bdl_id\":1}]}",
                Context.MODE_PRIVATE, "mainfile.json");
        TestSupport.offline();
        start();
        waitForToast(R.string.errorContinue);
    }

    @Test
    public void offlineStartAndReloadSayNoInternet() {
        TestSupport.offline();
        start();
        waitForToast(R.string.noInternet);
        // Resetting the toasts means the second wait can only pass on a toast raised by the
        // reload.
        org.robolectric.shadows.ShadowToast.reset();
        activity.findViewById(R.id.reload).performClick();
        waitForToast(R.string.noInternet);
    }
}
