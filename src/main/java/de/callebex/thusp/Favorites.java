package de.callebex.thusp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the saved favorite mensas from the "favList" preference and offers rating, quick-access
 * and delete actions through a long-press context menu.
 */
public class Favorites extends Activity {

	// ***** *****   M E M B E R   V A R I A B L E S  ***** ***** //

	ListView lv;
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor editor;

	ImageButton back;
	ImageButton reload;
	private ArrayList<MensaNaviItem> listItems;

	// rating dialog
	private AlertDialog.Builder rater;
	private int mensaId;
	private int bdlId;
	private int cityId;
	private int mensaIndex;
	private NetworkController myNC;
	private IconicAdapter myAdapter;

	// ***** *****   M E N U    H A N D L I N G  ***** ***** //
	private static final int MENSA_RATING = 0;

	// ***** *****   M E T H E S O D E S  ***** ***** //
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		ActivityHelper.initialize(this);

		// get shared preferences
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPrefs.edit();
		// get ui elements
		back = (ImageButton) findViewById(R.id.favoritesBack);
		reload = (ImageButton) findViewById(R.id.favoritesReload);

		// setup local variables
		listItems = new ArrayList<MensaNaviItem>();
		myNC = new NetworkController(this);
		rater = new AlertDialog.Builder(this);
		rater.setTitle(R.string.m_rate);

		// initialize ui elements
		lv = (ListView) findViewById(R.id.favoritesList);

		// setup listeners
		setButtonHandlers();

		// setup and update iconicadapter
		myAdapter = new IconicAdapter();
		lv.setAdapter(myAdapter);

		// hint for further options
		Toast.makeText(this, R.string.furtherOptions, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadFromLocal();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Rebuilds listItems from the "favList" preference; a missing list yields one placeholder row
	 * with key "-1" and rate "-1" so the list is never empty.
	 */
	public void loadFromLocal() {
		String list = sharedPrefs.getString("favList", null);

		// Stops the adapter from redrawing on each clear or add; the single notifyDataSetChanged
		// at the end refreshes once.
		myAdapter.setNotifyOnChange(false);
		// clear array
		listItems.clear();

		if (list != null) {
			// if there are list items, allow context menu
			registerForContextMenu(lv);

			try {
				JSONObject mainObject = new JSONObject(list);
				JSONArray myArray = mainObject.getJSONArray("favorites");
				for (int i = 0; i < myArray.length(); i++) {
					// create new instance
					MensaNaviItem item = new MensaNaviItem();
					JSONObject mensaObject = myArray.getJSONObject(i);

					// assign values to its variables
					item.key = mensaObject.getString("mensa_id");
					item.value = mensaObject.getString("mensa_name");
					item.rate = mensaObject.getString("mensa_rate");

					// add it to the array
					listItems.add(item);
				}
			} catch (JSONException e) {
				// On a parse error, the rows read before the failure stay in the list.
				Log.e("log_tag", "Error parsing data" + e.toString());
			}
		} else {
			// no favorites, so disable context menu
			unregisterForContextMenu(lv);

			// if list is empty, than insert only one item
			MensaNaviItem item = new MensaNaviItem();
			// dummy values
			item.key = "-1";
			item.value = getString(R.string.listEmpty);
			// Rate -1 selects the no-rating icon and the single-line label in the adapter.
			item.rate = Integer.toString(-1);
			// add it to the array
			listItems.add(item);
		}

		// update adapter
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.options));
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fav_context, menu);

		// hide quick access options, that aren't needed
		int qaId = Integer.parseInt(sharedPrefs.getString("qaMensaId", "0"));
		if (qaId != 0)
			menu.findItem(R.id.qaEnable).setVisible(false);
		else
			menu.findItem(R.id.qaDisable).setVisible(false);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		String list;

		switch (item.getItemId()) {
		// DELETE single item
		case R.id.mensa_delete:
			list = sharedPrefs.getString("favList", null);
			// info.id is used as an index into both listItems and the stored JSON array, which
			// only holds while both keep the same order.
			int tempId = Integer.parseInt(listItems.get((int) info.id).key);
			int qaId = Integer.parseInt(sharedPrefs.getString("qaMensaId", "0"));

			// if deleting qa, cancel qa
			if (tempId == qaId) {
				editor.putString("qaMensaId", "0");
				editor.putString("qaMensaName", "");
				editor.commit();
			}

			try {
				// filter out the deleted list item and refresh adapter/shared
				// prefs
				JSONObject mainObject = new JSONObject(list);
				JSONArray myArray = mainObject.getJSONArray("favorites");

				// if only 1 (last one), then delete Array from sharedPrefs
				if (myArray.length() > 1) {
					int deleteKey = (int) info.id;
					JSONObject newList = new JSONObject();
					JSONArray newArray = new JSONArray();
					for (int i = 0; i < myArray.length(); i++) {
						// Only the six known fields are copied into the new entry; any other field
						// is dropped on delete.
						JSONObject temp = new JSONObject();
						JSONObject current = myArray.getJSONObject(i);
						if (i != deleteKey) {
							temp.put("mensa_id", current.get("mensa_id"));
							temp.put("mensa_name", current.get("mensa_name"));
							temp.put("mensa_rate", current.get("mensa_rate"));
							temp.put("mensa_index", current.get("mensa_index"));
							temp.put("bdl_id", current.get("bdl_id"));
							temp.put("city_id", current.get("city_id"));
							newArray.put(temp);
						}
					}
					newList.put("favorites", newArray);
					list = newList.toString();
					// save to shared prefertences
					editor.putString("favList", list);
				} else
					editor.remove("favList");
				// This break skips the catch; on a parse error the second break still commits the
				// quick-access reset.
				break;
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data" + e.toString());
			}
			break;

		// RATE
		case R.id.mensa_rate:
			setupRatingParameters((int) info.id);
			// Shows the rating dialog only if the network controller has no record of this mensa
			// being rated.
			if (!myNC.hasRated(mensaId, MENSA_RATING))
				showRatingBar();
			else
				Toast.makeText(this, R.string.mensaAlreadyRated, Toast.LENGTH_SHORT).show();
			// Returns without commit or reload; the dialog's OK handler refreshes the list itself.
			return true;

		case R.id.qaEnable:
			// set qa id and name
			editor.putString("qaMensaId", listItems.get((int) info.id).key);
			editor.putString("qaMensaName", listItems.get((int) info.id).value);
			// enable quick access
			editor.putString("startup", "quickaccess");
			break;

		case R.id.qaDisable:
			// remove qa id and name
			editor.remove("qaMensaId");
			editor.remove("qaMensaName");
			// disable quick access
			editor.putString("startup", "normal");
			break;

		// DELETE ALL
		case R.id.list_Delete:
			editor.remove("favList");
			editor.remove("qaMensaId");
			editor.remove("qaMensaName");
			// disable qa
			editor.putString("startup", "normal");
			break;

		default:
			return super.onContextItemSelected(item);
		}
		// One commit serves every branch that breaks out of the switch, followed by a reload so
		// the list matches the stored state.
		editor.commit();
		// load ui from local data
		loadFromLocal();
		return true;
	}

	public void setButtonHandlers() {
		// SELECT ONE ITEM
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The favList check keeps a tap on the placeholder row from parsing its "-1" key
				// and opening a menu.
				String list = sharedPrefs.getString("favList", null);
				// check if there are items in favlist
				if (list != null) {
					// get selected mensa id
					mensaId = Integer.parseInt(listItems.get(position).key);
					Intent toMenu = new Intent(Favorites.this, MensaMenu.class);
					Bundle bundle = new Bundle();
					bundle.putInt("mensaId", mensaId);
					bundle.putString("mensaName", listItems.get(position).value);
					toMenu.putExtras(bundle);
					startActivity(toMenu);
				}
			}
		});

		// REFRESH, do nothing, since it isn't used
		reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// BACK
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// finish the activity when the back key is pressed
	@Override
	public boolean dispatchKeyEvent(KeyEvent key) {
		// Back is handled on key down and closes the activity; every other key event goes on to the
		// default dispatch.
		if (key.getAction() == KeyEvent.ACTION_DOWN) {
			if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(key);
	}

	/**
	 * mensaId, bdlId, cityId and mensaIndex must be filled by setupRatingParameters before this
	 * dialog is shown.
	 */
	public void showRatingBar() {
		// get view
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.ratinglayout, null);
		rater.setView(layout);

		rater.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// The star value is truncated to an int, so 3.5 stars send 3.
					int rating = (int) (((RatingBar) layout.findViewById(R.id.ratingStars))
							.getRating());
					myNC.sendMensaRating(mensaId, bdlId, cityId, mensaIndex, rating);
					Toast.makeText(getBaseContext(), R.string.ratingSuccess, Toast.LENGTH_SHORT)
							.show();
					// Pulls fresh rates into the stored list before reloading, so the new star
					// count appears at once.
					updateListContent();
					loadFromLocal();
				} catch (Exception nfe) {
				}
			}
		});
		rater.setNegativeButton(R.string.cancel, null);

		// show the rating dialog
		rater.show();
	}

	// ***** *****   I C O N I C    A D A P T E R  ***** ***** //
	class IconicAdapter extends ArrayAdapter<MensaNaviItem> {

		public IconicAdapter() {
			super(Favorites.this, R.layout.row, listItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// rate must parse as an integer; the placeholder uses -1.
			int rate = Integer.parseInt(listItems.get(position).rate);
			// Read on every row so the underline follows quick-access changes without rebuilding
			// the adapter.
			int tempId, qaId = Integer.parseInt(sharedPrefs.getString("qaMensaId", "0"));

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.mensarow, parent, false);
				ViewHolder viewholder = new ViewHolder();
				viewholder.text = (TextView) row.findViewById(R.id.label);
				viewholder.image = (ImageView) row.findViewById(R.id.mensaRating);
				row.setTag(viewholder);
			}

			ViewHolder holder = (ViewHolder) row.getTag();
			TextView label = holder.text;
			ImageView icon = holder.image;
			// Reset each time because recycled rows may keep the single-line setting from a
			// placeholder row.
			label.setSingleLine(false);

			// handles the creation of the quick access item
			tempId = Integer.parseInt(listItems.get(position).key);
			if (qaId == tempId) {
				// underline list item, if it's queitAccessItem
				if (position >= 0 && position <= (listItems.size() - 1)) {
					// Quick access is marked by underlining through HTML, so the name is read as
					// markup here.
					label.setText(Html.fromHtml("<u>" + listItems.get(position).value + "</u>"));
				}
			} else {
				// if not qai ignore html specialChars, to be able to use
				// & (&amp) -> {and}
				if (position >= 0 && position <= (listItems.size() - 1)) {
					label.setText(listItems.get(position).value);
				}
			}
			switch (rate) {
			// Unknown rates fall through to the no-rating icon, same as the placeholder.
			default:
			case -1:
				icon.setImageResource(R.drawable.no_rating);
				// fix list item, disable multiline text
				label.setSingleLine(true);
				break;
			case 0:
				icon.setImageResource(R.drawable.not_rated);
				break;
			case 1:
				icon.setImageResource(R.drawable.star1);
				break;
			case 2:
				icon.setImageResource(R.drawable.star2);
				break;
			case 3:
				icon.setImageResource(R.drawable.star3);
				break;
			case 4:
				icon.setImageResource(R.drawable.star4);
				break;
			case 5:
				icon.setImageResource(R.drawable.star5);
				break;
			}
			return row;
		}
	}

	/**
	 * Copies each favorite's current rate out of the main data file, found through the bdl_id,
	 * city_id and mensa_index positions stored with it.
	 */
	public void updateListContent() {
		// read old list
		String list = sharedPrefs.getString("favList", null);
		// read new main data file
		String jsonData = myNC.readMainFile();
		JSONObject myList;
		try {
			// initialize
			myList = new JSONObject(list);
			JSONArray myArray = myList.getJSONArray("favorites");
			JSONArray menuArray = new JSONObject(jsonData).getJSONArray("menu");

			// iterate through saved list
			for (int i = 0; i < myArray.length(); i++) {
				JSONObject current = myArray.getJSONObject(i);
				// get mensa rate from new file
				JSONArray cityArray = menuArray.getJSONObject(current.getInt("bdl_id")).getJSONArray(
						"cities");
				JSONArray mensenArray = cityArray.getJSONObject(current.getInt("city_id"))
						.getJSONArray("mensas");
				// pick rate and add it
				current.put("mensa_rate", mensenArray.getJSONObject(current.getInt("mensa_index"))
						.get("rate"));
				// Any index out of range throws JSONException, which leaves the whole stored list
				// unchanged.
				myArray.put(i, current);
			}

			// save to sharedprefs
			myList.put("favorites", myArray);
			editor.putString("favList", myList.toString());
			editor.commit();

		} catch (JSONException e) {

		}
	}
	
	/**
	 * listIndex must match the position in both listItems and the stored JSON array; on a parse
	 * error the previous ids stay in place.
	 */
	public void setupRatingParameters(int listIndex) {
		// get selected mensa id
		mensaId = Integer.parseInt(listItems.get(listIndex).key);
		// parse local file
		String list = sharedPrefs.getString("favList", null);
		try {
			JSONObject mainObject = new JSONObject(list);
			JSONArray myArray = mainObject.getJSONArray("favorites");
			JSONObject mensaObject = myArray.getJSONObject(listIndex);
			mensaIndex = mensaObject.getInt("mensa_index");
			bdlId = mensaObject.getInt("bdl_id");
			cityId = mensaObject.getInt("city_id");
		} catch (JSONException e) {

		}
	}

	public static class ViewHolder {
		public TextView text;
		public ImageView image;
	}
}
