/*
 * Shows one canteen's menu as an expandable list with one group per day and one child row per
 * meal, loaded from a locally cached JSON file. onResume starts loadFromLocalFile. It parses the
 * file on a worker thread, swaps the new lists in on the UI thread, then posts a message to
 * progressHandler. That message either shows the list, starts downloadData or reports no
 * connection. After downloadData ends, the handler parses the file again. The UI thread and the
 * worker threads share the two lists and the flags mensaStatus, menuValid and downloadAllowed. A
 * 60 second timer closes the screen if the loading dialog is still up.
 */
package de.callebex.thusp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak covers the anonymous progressHandler below, and SetJavaScriptEnabled covers the news
 * ticker WebView set up in setupTicker.
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class MensaMenu extends ExpandableListActivity {

    private ExpandableListView expList;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    private int mensaId;
    private String mensaName;
    private TextView nameMensa;
    // Parallel to menuItems: group i is dayItems.get(i) and its meals are menuItems.get(i), so
    // both lists must always have the same length.
    private ArrayList<MensaDayItem> dayItems;
    // Only the UI thread replaces the contents of the two lists, inside the Runnable that
    // loadFromLocalFile posts, so the adapter never sees them half filled.
    private ArrayList<ArrayList<MensaMenuItem>> menuItems;
    private ImageButton back;
    private ImageButton reload;
    // Set true on create and on reload, and false after a successful download; this keeps
    // loadFromLocalFile from asking for another download when the freshly saved file still fails
    // validateMenu.
    private boolean downloadAllowed;
    // Local midnight of the day the activity was created, in seconds rather than milliseconds;
    // used as the timestamp of placeholder groups.
    private long today;
    // Values of Message.what, handled by progressHandler.
    private static final int MSG_ERROR = 0;
    private static final int MSG_DOWNLOAD = 1;
    private static final int MSG_LOADFROMLOCAL = 2;
    private static final int MSG_SHOW = 3;
    private static final int MSG_NOINTERNET = 5;
    private NetworkController myNC;
    private MyExpandableAdapter mAdapter;
    private AlertDialog.Builder rater;
    // Passed to hasRated as the kind of rating being checked for a meal id.
    private final int MEAL_RATING = 1;
    private WebView webviewNewsTicker;
    // Stays null until refreshLoadingDialog first runs; each refresh replaces it with a new
    // dialog.
    ProgressDialog pdLoadShow = null;
    private MyCount counter;
    DisplayMetrics metrics;
    int width;
    String swEmail = "";
    // mensaStatus 0 means the menu is only a single placeholder row that opens ImageMenu, and 1
    // means a parsed list of meals per day. priceType picks the price column and comes from the
    // "price" preference. randomIndex is the column used in the icon tables and must stay within
    // 0..2.
    int mensaStatus, priceType, randomIndex;
    // True when the cached menuList array is not empty; it gates group expansion, the price and
    // button display, and the child click and context menu.
    boolean menuValid;
    // Filled in by a row's rate click and read later by the rating dialog's OK handler, so they
    // always describe the row whose rate view was tapped last.
    private int mealId, dayIndex, mealIndex;
    GarvevoInterstitialView interstitialView;
    GarvevoBannerView garvevoView;

    // Seven rows indexed by MensaDayItem.dayOfWeek and three columns indexed by randomIndex;
    // getGroupView uses this table for the group whose timestamp todayCheck accepts.
    private final int[][] colIcons = {
            {R.drawable.sonntag_col_1, R.drawable.sonntag_col_2, R.drawable.sonntag_col_3},
            {R.drawable.montag_col_1, R.drawable.montag_col_2, R.drawable.montag_col_3},
            {R.drawable.dienstag_col_1, R.drawable.dienstag_col_2,
                    R.drawable.dienstag_col_3},
            {R.drawable.mittwoch_col_1, R.drawable.mittwoch_col_2,
                    R.drawable.mittwoch_col_3},
            {R.drawable.donnerstag_col_1, R.drawable.donnerstag_col_2,
                    R.drawable.donnerstag_col_3},
            {R.drawable.freitag_col_1, R.drawable.freitag_col_2,
                    R.drawable.freitag_col_3},
            {R.drawable.samstag_col_1, R.drawable.samstag_col_2,
                    R.drawable.samstag_col_3}};

    // Same shape as colIcons; getGroupView uses it for every group that todayCheck rejects.
    private final int[][] bwIcons = {
            {R.drawable.sonntag_bw_1, R.drawable.sonntag_bw_2, R.drawable.sonntag_bw_3},
            {R.drawable.montag_bw_1, R.drawable.montag_bw_2, R.drawable.montag_bw_3},
            {R.drawable.dienstag_bw_1, R.drawable.dienstag_bw_2,
                    R.drawable.dienstag_bw_3},
            {R.drawable.mittwoch_bw_1, R.drawable.mittwoch_bw_2,
                    R.drawable.mittwoch_bw_3},
            {R.drawable.donnerstag_bw_1, R.drawable.donnerstag_bw_2,
                    R.drawable.donnerstag_bw_3},
            {R.drawable.freitag_bw_1, R.drawable.freitag_bw_2,
                    R.drawable.freitag_bw_3},
            {R.drawable.samstag_bw_1, R.drawable.samstag_bw_2,
                    R.drawable.samstag_bw_3}};

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menudisplay);
        ActivityHelper.initialize(this);

        // Ad views; onResume loads them and onPause stops them.
        interstitialView = (GarvevoInterstitialView) findViewById(R.id.interstitialContainer);
        garvevoView = (GarvevoBannerView) findViewById(R.id.adMenu);

        webviewNewsTicker = (WebView) findViewById(R.id.menuNewsTicker);
        setupTicker();

        // Assume list mode until the cached file says otherwise, so rows bound before the first
        // parse follow the list layout rules.
        mensaStatus = 1;
        downloadAllowed = true;
        // Change to specific day-midnight (00:00h)
        GregorianCalendar aDate = new GregorianCalendar();
        // Rebuilding the calendar from year, month and date alone drops the time of day, giving
        // 00:00:00 of the current local date.
        GregorianCalendar tDate = new GregorianCalendar(aDate.get(Calendar.YEAR),
                aDate.get(Calendar.MONTH),
                aDate.get(Calendar.DATE),
                0, 0, 0);
        // Milliseconds divided by 1000 gives seconds, for example 1,700,000,000,000 ms becomes
        // 1,700,000,000 s.
        today = tDate.getTimeInMillis() / 1000;
        // 60000 ms total with a 1000 ms tick interval; only onFinish does anything, so the timer
        // acts as a single 60 second timeout.
        counter = new MyCount(60000, 1000);
        myNC = new NetworkController(this);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPrefs.edit();
        // The preference is stored as a string and parsed here; if it is absent, "4" is used,
        // which falls to the default price column in getChildView.
        priceType = Integer.parseInt(sharedPrefs.getString("price", "4"));
        nameMensa = (TextView) findViewById(R.id.mensaName);
        back = (ImageButton) findViewById(R.id.menuBack);
        reload = (ImageButton) findViewById(R.id.menuReload);
        dayItems = new ArrayList<MensaDayItem>();
        menuItems = new ArrayList<ArrayList<MensaMenuItem>>();
        // The launching intent must carry extras with "mensaId" and "mensaName"; both are reused
        // for downloads, mails and ImageMenu.
        Bundle b = getIntent().getExtras();
        mensaId = b.getInt("mensaId");
        mensaName = b.getString("mensaName");
        nameMensa.setText(mensaName);
        nameMensa.setSelected(true);
        setButtonHandlers();

        // Rating Dialog
        rater = new AlertDialog.Builder(this);
        rater.setTitle(R.string.raterTitle);
        rater.setMessage(R.string.raterText);

        // Expandable List
        expList = getExpandableListView();
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;

        // Places the expand indicator between 50 dp and 10 dp from the right edge. For example, a
        // width of 1080 px at density 3 gives bounds 930 to 1050 px. API 18 and later use the
        // relative variant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expList.setIndicatorBounds(width - getPixelsFromDips(50), width
                    - getPixelsFromDips(10));
        } else {
            expList.setIndicatorBoundsRelative(width - getPixelsFromDips(50), width
                    - getPixelsFromDips(10));
        }

        mAdapter = new MyExpandableAdapter(this);
        setListAdapter(mAdapter);
        // ExpandableListActivity is itself the child click listener, so taps reach onChildClick
        // below.
        expList.setOnChildClickListener(this);

        // Needed so a long press on a row calls onCreateContextMenu.
        registerForContextMenu(expList);

    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHelper.loadInterstitialAd(interstitialView);
        ActivityHelper.loadBannerAd(garvevoView);
        // Starts the background parse; its posted message then decides whether to show the list,
        // download or report no connection.
        loadFromLocalFile();
        // Read again on every resume so a price choice changed in settings applies when returning
        // to this screen.
        priceType = Integer.parseInt(sharedPrefs.getString("price", "4"));
        // Redraws right away with whatever lists are present; the worker swaps in new data and
        // notifies the adapter later.
        displayListView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ad views are stopped while the screen is not visible and loaded again in onResume.
        interstitialView.stop();
        garvevoView.stop();
    }

    // Scales dp to pixels: dips times density, rounded half up, e.g. 50 at density 1.5 gives 75.
    public int getPixelsFromDips(float dips) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dips * scale + 0.5f);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // With no valid menu, expanding any group shows the closed-canteen dialog instead of the
        // meals.
        if (!menuValid) {
            showNoMenuDialog();
        } else {
            // Collapses every other group so at most one day is open at a time.
            int len = dayItems.size();
            for (int i = 0; i < len; i++) {
                if (i != groupPosition) {
                    expList.collapseGroup(i);
                }
            }
        }
    }

    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {

        // Only the single placeholder row shown in image mode opens ImageMenu, passing on the same
        // canteen id and name.
        if (mensaStatus == 0 && menuValid) {
            Intent toImageMenu = new Intent(this, ImageMenu.class);
            Bundle bundle = new Bundle();
            bundle.putInt("mensaId", mensaId);
            bundle.putString("mensaName", mensaName);
            toImageMenu.putExtras(bundle);
            startActivity(toImageMenu);
        }

        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because registerForContextMenu was only called for the expandable list
        // view.
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);

        menu.setHeaderTitle(getResources().getString(R.string.options));

        // The header is always set, but menu items are added only for child rows in image mode
        // with a valid menu.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            if (mensaStatus == 0 && menuValid) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.sw_contact, menu);
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // One share intent serves both items; the switch fills in recipient, subject and text, and
        // a chooser lets the user pick the mail app.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.setType("message/rfc822");

        // dev_contact writes to the developer address from resources, and sw_contact writes to the
        // address held in swEmail.
        switch (item.getItemId()) {
            case R.id.dev_contact:
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback));
                i.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { getString(R.string.devEmail) });
                i.putExtra(android.content.Intent.EXTRA_TEXT, mensaName + "(" + Integer.toString(mensaId) + ")" + "\n\n");
                i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.errorMensa) + mensaName
                        + " (" + mensaId + ")");
                startActivity(Intent.createChooser(i, getString(R.string.devContactLong)));
                return true;
            case R.id.sw_contact:
                i.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { swEmail });
                i.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getString(R.string.mailTitleStudwerk));
                i.putExtra(android.content.Intent.EXTRA_TEXT,
                        getString(R.string.mailTextStudwerk1) + mensaName
                                + getString(R.string.mailTextStudwerk2));
                startActivity(Intent.createChooser(i,
                        getResources().getString(R.string.swContact)));
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }

    public void setButtonHandlers() {
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        reload.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Re-allowing downloads makes the reload button fetch again even after an earlier
                // successful download cleared the flag.
                downloadAllowed = true;
                downloadData();
            }
        });
    }

    public void downloadData() {
        // Shows the loading dialog and starts the 60 second timeout before the network work
        // begins.
        refreshLoadingDialog();
        Thread background = new Thread(new Runnable() {
            public void run() {
                // The default result, when the download succeeds or is skipped because of no
                // connection or no permission, is to re-parse the cached file.
                Message msg = progressHandler.obtainMessage(MSG_LOADFROMLOCAL);
                try {
                    if (myNC.isConnected() && downloadAllowed) {
                        myNC.downloadMenu(mensaId);
                        // Cleared only after downloadMenu returns without throwing.
                        downloadAllowed = false;
                    }
                } catch (Exception e) {
                    // A failed download allows a retry on the next load and reports MSG_ERROR
                    // instead of re-parsing.
                    downloadAllowed = true;
                    msg = progressHandler.obtainMessage(MSG_ERROR);
                }
                stopLoadingDialog();
                progressHandler.sendMessage(msg);
            }
        });
        background.start();
    }

    // Builds new day and meal lists from the cached JSON on a worker thread and hands them to the
    // UI thread, which puts them into dayItems and menuItems. Posts MSG_SHOW if the cache is
    // current, else MSG_DOWNLOAD or MSG_NOINTERNET.
    public void loadFromLocalFile() {
        Thread background = new Thread(new Runnable() {
            public void run() {
                // The lists are replaced even if no file exists, leaving an empty list until a
                // download lands.
                final ArrayList<MensaDayItem> newDayItems = new ArrayList<MensaDayItem>();
                final ArrayList<ArrayList<MensaMenuItem>> newMenuItems = new ArrayList<ArrayList<MensaMenuItem>>();
                // Declared outside the loop and reused as the index over menuList entries.
                int day;

                Message msg = progressHandler.obtainMessage(MSG_ERROR);

                // Without a cached file, the lists stay empty and the code goes straight to
                // deciding whether to download.
                if (myNC.menuExists(mensaId)) {
                    String result = myNC.readMenuFile(mensaId);
                    try {
                        JSONObject mensaMenu = new JSONObject(result);
                        // mensa_status is read as a string and parsed; a non-numeric value ends in
                        // the catch below like a missing key.
                        mensaStatus = Integer.parseInt(mensaMenu
                                .getString("mensa_status"));
                        JSONArray days = mensaMenu.getJSONArray("menuList");

                        if (days.length() > 0) {
                            menuValid = true;
                            // Status 0 yields one placeholder group for today whatever the entries
                            // contain. Status 1 turns every daily_menu entry of every day into its
                            // own group. Any other status adds no groups, while menuValid stays
                            // true.
                            switch (mensaStatus) {
                                case 0:
                                    ArrayList<MensaMenuItem> menuTemp = new ArrayList<MensaMenuItem>();
                                    MensaDayItem dayItem = new MensaDayItem(today);
                                    MensaMenuItem oneMeal = new MensaMenuItem();
                                    oneMeal.name = getString(R.string.pdfTitle);
                                    oneMeal.dish = getString(R.string.pdfText);
                                    menuTemp.add(oneMeal);
                                    newMenuItems.add(menuTemp);
                                    newDayItems.add(dayItem);
                                    break;
                                case 1:
                                    for (day = 0; day < days.length(); day++) {
                                        JSONObject dayObject = days.getJSONObject(day);
                                        JSONArray meals = dayObject
                                                .getJSONArray("daily_menu");
                                        for (int mealCounter = 0; mealCounter < meals.length(); mealCounter++) {
                                            JSONObject menuObject = meals.getJSONObject(mealCounter);
                                            // Each daily_menu entry brings its own timestamp, so
                                            // one menuList day with two entries gives two groups.
                                            long timeStamp = menuObject.getLong("timeStamp");
                                            dayItem = new MensaDayItem(timeStamp);
                                            JSONArray dishes = menuObject.getJSONArray("meals");
                                            menuTemp = new ArrayList<MensaMenuItem>();
                                            for (int j = 0; j < dishes.length(); j++) {
                                                oneMeal = new MensaMenuItem();
                                                JSONObject dish = dishes.getJSONObject(j);
                                                // rate and menu_id come as strings and are parsed; a
                                                // bad number ends in the catch below.
                                                oneMeal.rate = Float.parseFloat(dish.getString("rate"));
                                                oneMeal.id = Integer.parseInt(dish.getString("menu_id"));
                                                oneMeal.name = dish.getString("dishName");
                                                oneMeal.dish = dish.getString("desc");
                                                oneMeal.price = dish.getString("price");
                                                oneMeal.bPrice = dish.getString("bprice");
                                                oneMeal.gPrice = dish.getString("gprice");
                                                menuTemp.add(oneMeal);
                                            }
                                            newMenuItems.add(menuTemp);
                                            newDayItems.add(dayItem);
                                        }
                                    }
                                    break;
                            }

                        } else {
                            // An empty menuList gives one group for today holding a single "no
                            // meal" row, and menuValid becomes false so expanding it opens
                            // showNoMenuDialog.
                            menuValid = false;
                            ArrayList<MensaMenuItem> menuTemp = new ArrayList<MensaMenuItem>();
                            MensaDayItem dayItem = new MensaDayItem(today);
                            MensaMenuItem oneMeal = new MensaMenuItem();
                            oneMeal.name = getString(R.string.noMealAvailable);
                            menuTemp.add(oneMeal);
                            newMenuItems.add(menuTemp);
                            newDayItems.add(dayItem);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // Groups built before the failure stay in the new lists and are still
                        // published below.
                        progressHandler.sendEmptyMessage(MSG_ERROR);
                    }
                }

                // validateMenu decides freshness; it runs even when no file exists, and in that
                // case presumably leads to a download.
                if (myNC.validateMenu(mensaId)) {
                    msg = progressHandler.obtainMessage(MSG_SHOW);
                } else {
                    // A stale file is downloaded only when online and allowed; otherwise,
                    // including right after a download, the user sees the no-connection toast.
                    if (myNC.isConnected() && downloadAllowed) {
                        msg = progressHandler.obtainMessage(MSG_DOWNLOAD);
                    } else {
                        msg = progressHandler.obtainMessage(MSG_NOINTERNET);
                    }
                }

                // The post is queued on the same handler before msg is sent, so the lists are
                // swapped before MSG_SHOW redraws them.
                progressHandler.post(new Runnable() {
                    public void run() {
                        dayItems.clear();
                        dayItems.addAll(newDayItems);
                        menuItems.clear();
                        menuItems.addAll(newMenuItems);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                stopLoadingDialog();
                progressHandler.sendMessage(msg);
            }
        });
        background.start();
    }

    public void displayListView() {
        // Redraws the list from the current lists and reloads the ticker page.
        mAdapter.notifyDataSetChanged();
        webviewNewsTicker.reload();
    }

    public void showRatingBar() {

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Get the layout of the Pop-Up View
        final View layout = li.inflate(R.layout.ratinglayout, null);
        rater.setView(layout);

        // The dialog can only be left through OK or Cancel.
        rater.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            RatingBar ratingBar = (RatingBar) layout
                                    .findViewById(R.id.ratingStars);
                            // Stars are truncated to an integer, for example 3.5 becomes 3.
                            int rating = ((int) ratingBar.getRating());
                            // Uses the ids stored by the row click that opened this dialog.
                            myNC.sendMealRating(mensaId, mealId, dayIndex, mealIndex,
                                    rating);
                            Toast.makeText(getBaseContext(), R.string.ratingSuccess,
                                    Toast.LENGTH_LONG).show();
                            // Re-reads the cache so the list redraws afterwards, letting hasRated
                            // hide the rate view.
                            loadFromLocalFile();
                        } catch (Exception e) {
                        }
                    }
                });

        rater.setNegativeButton(R.string.cancel, null);

        rater.show();
    }

    private void stopLoadingDialog() {
        // Cancelling the timer first keeps MyCount.onFinish from closing the activity after
        // loading has ended.
        counter.cancel();
        if (pdLoadShow != null && pdLoadShow.isShowing()) {
            pdLoadShow.dismiss();
        }
    }

    private void refreshLoadingDialog() {
        // Dismisses any earlier dialog so only one is shown, and restarts the timeout from the
        // full 60 seconds.
        stopLoadingDialog();
        pdLoadShow = ActivityHelper.getLoadingDialog(this);
        pdLoadShow.show();
        counter.start();
    }

    public void showNoMenuDialog() {
        AlertDialog.Builder noMenuDialog = new AlertDialog.Builder(this);
        noMenuDialog.setTitle(R.string.problem);
        noMenuDialog.setMessage(R.string.mensaClosed);

        // The "wrong" button reports the canteen to the server and closes the screen when online;
        // offline it only shows a toast and leaves the screen open.
        noMenuDialog.setCancelable(false).setPositiveButton(R.string.wrong,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            if (myNC.isConnected()) {
                                myNC.reportError(mensaId);
                                Toast.makeText(getBaseContext(),
                                        R.string.feedbackThanx,
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getBaseContext(),
                                        R.string.noInternet,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(MensaMenu.this,
                                    R.string.errorContinue,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // OK closes the screen, since there is no menu to show.
        noMenuDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        noMenuDialog.show();
    }

    public class MyExpandableAdapter extends BaseExpandableListAdapter {

        public MyExpandableAdapter(Context context) {
        }

        /**
         * Positions map straight onto the parallel lists; an out of range position throws.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return menuItems.get(groupPosition).get(
                    childPosition);
        }

        /**
         * Ids are plain positions, which matches hasStableIds returning false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            // This row's meal; the rate click below sets the shared mealId to it for the dialog.
            final int rowMealId = menuItems.get(groupPosition).get(childPosition).id;

            // Recycled rows are reused, so every view state set below must be set on every call.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.child_row, parent, false);
            }

            final TextView mealRate = (TextView) convertView
                    .findViewById(R.id.rate);
            final TextView mealForward = (TextView) convertView
                    .findViewById(R.id.recommend);

            // The listener is set again on every bind so the captured positions match the row's
            // current data.
            mealRate.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dayIndex = groupPosition;
                    mealIndex = childPosition;
                    mealId = menuItems.get(groupPosition).get(childPosition).id;
                    // Rating is allowed only for the group todayCheck accepts, then only when
                    // online, and only if this meal was not rated before.
                    if (myNC.todayCheck(dayItems.get(dayIndex).timestamp)) {
                    if (myNC.isConnected()) {
                            if (!myNC.hasRated(mealId, MEAL_RATING)) {
                                showRatingBar();
                            } else {
                                Toast.makeText(MensaMenu.this,
                                        R.string.alreadyRated,
                                        Toast.LENGTH_SHORT).show();
                            }
                    } else {
                        Toast.makeText(MensaMenu.this,
                                    R.string.noInternet,
                                    Toast.LENGTH_SHORT).show();
                    }
                    } else {
                        Toast.makeText(MensaMenu.this,
                                R.string.cannotRateToday,
                                Toast.LENGTH_LONG).show();
                    }

                }
            });

            // Builds a plain text share message from the day label, the canteen name and the
            // meal's trimmed text.
            mealForward.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.mailTitleEmpfehlung));
                    i.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.mailTextEmpfehlung1)
                                    + " "
                                    + dayItems.get(groupPosition).toString()
                                    + " "
                                    + getString(R.string.mailTextEmpfehlung2)
                                    + " "
                                    + mensaName
                                    + " "
                                    + getString(R.string.mailTextEmpfehlung3)
                                    + menuItems.get(groupPosition)
                                            .get(childPosition).toString().trim()
                                    + getString(R.string.mailTextEmpfehlung4));
                    startActivity(Intent.createChooser(i,
                            getResources().getString(R.string.mealForward)));

                }
            });

            final TextView dishName = (TextView) convertView
                    .findViewById(R.id.dishName);
            final TextView dishDesc = (TextView) convertView
                    .findViewById(R.id.dishDesc);
            final TextView price = (TextView) convertView
                    .findViewById(R.id.price);

            dishName.setText(menuItems.get(groupPosition).get(childPosition).name);
            dishDesc.setText(menuItems.get(groupPosition).get(childPosition).dish);
            // Cleared first so a recycled row never keeps an old price when prices are not shown.
            price.setText("");

            // Prices and the two buttons appear only in list mode with a valid menu; placeholder
            // rows get neither.
            if (menuValid && mensaStatus == 1) {

                // priceType 1, 2 and 3 pick the s, b and g prices; any other value, including the
                // default 4, shows the plain price.
                switch (priceType) {
                    case 1:
                        price.setText(menuItems.get(groupPosition).get(childPosition)
                                .getsPrice());
                        break;
                    case 2:
                        price.setText(menuItems.get(groupPosition).get(childPosition)
                                .getbPrice());
                        break;
                    case 3:
                        price.setText(menuItems.get(groupPosition).get(childPosition)
                                .getgPrice());
                        break;
                    default:
                        price.setText(menuItems.get(groupPosition).get(childPosition)
                                .getPrice());
                        break;
                }

                // INVISIBLE keeps the row layout. A recycled row gets its buttons back.
                mealForward.setVisibility(View.VISIBLE);
                if (myNC.hasRated(rowMealId, MEAL_RATING)) {
                    mealRate.setVisibility(View.INVISIBLE);
                } else {
                    mealRate.setVisibility(View.VISIBLE);
                }
            } else {
                // GONE removes the views from the layout for placeholder rows, so they take no
                // space.
                mealRate.setVisibility(View.GONE);
                mealForward.setVisibility(View.GONE);
            }

            return convertView;
        }

        public int getChildrenCount(int groupPosition) {
            // Must stay in step with dayItems; a group without a matching meal list throws here.
            return menuItems.get(groupPosition).size();
        }

        public Object getGroup(int groupPosition) {
            return dayItems.get(groupPosition);
        }

        public int getGroupCount() {
            // The group count comes from dayItems alone, which is why menuItems must have the same
            // length.
            return dayItems.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.group_row, parent, false);
            }
            TextView tvGroupName = (TextView) convertView
                    .findViewById(R.id.groupName);
            ImageView dayPic = (ImageView) convertView.findViewById(R.id.dayPic);

            tvGroupName.setText(dayItems.get(groupPosition).toString());
            // The group accepted by todayCheck gets the colored icon and all other groups the
            // black and white one; dayOfWeek must be within 0..6.
            if (myNC.todayCheck(dayItems.get(groupPosition).timestamp)) {
                dayPic.setImageResource(colIcons[dayItems.get(groupPosition).dayOfWeek][randomIndex]);
            } else {
                dayPic.setImageResource(bwIcons[dayItems.get(groupPosition).dayOfWeek][randomIndex]);
            }
            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Acts only if loading is still showing after 60 seconds, then gives up and closes the
            // screen.
            if (pdLoadShow != null && pdLoadShow.isShowing()) {
                stopLoadingDialog();
                Toast.makeText(getBaseContext(), R.string.errorContinue,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    public void setupTicker() {
        // The ticker page needs JavaScript and DOM storage; clearView blanks any old content
        // before the URL from resources loads.
        webviewNewsTicker.setWebChromeClient(new WebChromeClient());
        webviewNewsTicker.getSettings().setJavaScriptEnabled(true);
        webviewNewsTicker.getSettings().setDomStorageEnabled(true);
        webviewNewsTicker.clearView();
        webviewNewsTicker.loadUrl(getString(R.string.newsUrl));
    }

    // Created during construction on the UI thread, so its messages and posted Runnables from
    // worker threads run on that thread.
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by loadFromLocalFile when the cache is stale and a download is allowed.
                case MSG_DOWNLOAD:
                    try {
                        // An exception while starting the download closes the screen and shows the
                        // exception message.
                        downloadData();
                    } catch (Exception e) {
                        finish();
                        Toast.makeText(MensaMenu.this, e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sent by downloadData when it ends without an exception, so the new file is
                // parsed and shown.
                case MSG_LOADFROMLOCAL:
                    try {
                        loadFromLocalFile();
                    } catch (Exception e) {
                    }
                    break;
                case MSG_SHOW:
                    // Sent when validateMenu accepts the cache; it runs after the list swap posted
                    // just before it.
                    try {
                        displayListView();
                    } catch (Exception e) {
                    }
                    break;
                // Covers a failed download and a parse failure of the cached file.
                case MSG_ERROR:
                    Toast.makeText(MensaMenu.this, R.string.errorContinue,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_NOINTERNET:
                    Toast.makeText(getBaseContext(), R.string.noInternet,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
