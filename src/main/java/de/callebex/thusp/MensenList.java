/*
 * Shows the canteens of one city and lets the user open a canteen's menu, rate it or add it to a
 * favourites list kept in shared preferences. onCreate reads the region and city positions from
 * the intent, and onResume reloads the list each time the screen returns. Loading and favourite
 * saving run on worker threads and report back through progressHandler, which does the toasts and
 * list refresh on the main thread. The adapter draws rows straight from listItems, which
 * loadFromLocalFile fills.
 */
package de.callebex.thusp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler is an anonymous inner class and so holds a reference to this activity; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class MensenList extends Activity {
	
	private NetworkController myNC;
	/**
	 * bdlId and cityId are array positions, not ids: they select entries of the "menu" and
	 * "cities" arrays in loadFromLocalFile and are also stored with each favourite.
	 */
	private int bdlId;
	private int cityId;
	private int mensaId;
	/**
	 * Position of the chosen row in listItems, taken from the context menu and passed on with
	 * ratings and favourites.
	 */
	private int mensaIndex;
	private String mensaName;
	private int mensaRate;
	ListView lv;
	private IconicAdapter customAdapter;
	private AlertDialog.Builder rater;
	private TextView viewHeading;
	private ArrayList<MensaNaviItem> listItems;
	private ImageButton backButton;
	/**
	 * As an int field it starts at 0, which is CITY_DISPLAY, so by default the back key closes the
	 * screen.
	 */
	private int STATE;
	private static final int CITY_DISPLAY = 0;
	private static final int MENSEN_DISPLAY = 1;

	//context menu options
	private static final int MENSA_RATING = 0;
	
	// some constants for Messages handling
	private static final int MSG_ERROR = 0;
	private static final int MSG_DOWNLOAD = 1;
	private static final int MSG_LOADFROMLOCAL = 2;
	private static final int MSG_SHOW = 3;
	private static final int MSG_ADDEDTOFAV = 4;
	private static final int MSG_ALREADYINFAV = 5;
	
	/**
	 * The editor is created once in onCreate and reused by every addToFavList thread to write the
	 * "favList" string.
	 */
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor editor;
	
    GarvevoInterstitialView interstitialView;
    GarvevoBannerView garvevoView;
	
	//message handler
	private Handler progressHandler = new Handler() {
		// Created during field setup on the main thread, so these cases run on the UI thread;
		// worker threads only send message codes here and never touch views themselves.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ERROR:
				Toast.makeText(MensenList.this,
						R.string.errorContinue, Toast.LENGTH_SHORT).show();
				break;
			case MSG_DOWNLOAD:
				break;
			case MSG_SHOW:
				try {
					// Redraws the rows after loadFromLocalFile has refilled listItems.
					customAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				break;
			case MSG_LOADFROMLOCAL:
				try {
					loadFromLocalFile();
				} catch (Exception e) {
				}
				break;
			case MSG_ADDEDTOFAV:
				Toast.makeText(MensenList.this, R.string.favSuccess,
						Toast.LENGTH_LONG).show();
				break;
			case MSG_ALREADYINFAV:
				Toast.makeText(MensenList.this, R.string.favExists,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mensenlist);
		
		ActivityHelper.initialize(this);
        
		// The intent must carry "bdlId", "cityId" and "cityName"; without extras, b is null and
		// the reads below throw.
		Bundle b = getIntent().getExtras();
		listItems = new ArrayList<MensaNaviItem>();
		customAdapter = new IconicAdapter();
		myNC = new NetworkController(this);
		viewHeading = (TextView) findViewById(R.id.cityName);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPrefs.edit();

		interstitialView = (GarvevoInterstitialView) findViewById(R.id.interstitialContainer);
		garvevoView = (GarvevoBannerView) findViewById(R.id.adMensenList);
		
		//context menu options
		rater = new AlertDialog.Builder(MensenList.this);
		rater.setTitle(R.string.rateMensa);

		bdlId = b.getInt("bdlId");
		cityId = b.getInt("cityId");
		viewHeading.setText(b.getString("cityName"));
		
		backButton = (ImageButton) findViewById(R.id.mensenListBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lv = (ListView) findViewById(R.id.cityMensaList);
		lv.setAdapter(customAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long id) {
				// The key is the canteen id as a string; a non-numeric key makes parseInt throw
				// here.
				mensaId = Integer.parseInt(
							listItems.get(position).key);
				mensaName = listItems.get(position).value;
				Intent toMenu = new Intent(MensenList.this,
											MensaMenu.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mensaId", mensaId);
				bundle.putString("mensaName", mensaName);
				toMenu.putExtras(bundle);
				startActivity(toMenu);
			}});
		// Hints that a long press opens the context menu registered in loadFromLocalFile.
		Toast.makeText(this, R.string.furtherOptions, Toast.LENGTH_SHORT).show();
    }
    	
	/**
	 * Reloading on every resume means a rating or file change made elsewhere shows up when the
	 * user comes back.
	 */
	public void onResume() {
		super.onResume();

		ActivityHelper.loadInterstitialAd(interstitialView);
		ActivityHelper.loadBannerAd(garvevoView);
		
		loadFromLocalFile();
	}
	
	public void onPause() {
		super.onPause();
		
		// Ads are stopped while hidden and started again in onResume.
		interstitialView.stop();
		garvevoView.stop();
	}
	
	//context menu shows addFav and rateMensa
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle(getResources().getString(R.string.options));
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mensa_context, menu);
	}
	
	//context menu selection activate according action
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnBoolean = false;
		// ArrayAdapter uses the position as the item id, so info.id is also the index into
		// listItems.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) {
	    case R.id.mensa_flAdd:
        	mensaId = Integer.parseInt(listItems.get((int) info.id).key);
			mensaName = listItems.get((int) info.id).value;
			// The rate string must be numeric; it is stored with the favourite as an int.
			mensaRate = Integer.parseInt(listItems.get((int) info.id).rate);
			mensaIndex = (int) info.id;
	    	addToFavList();
	    	returnBoolean = true;
	    	break;
	    case R.id.mensa_rate:
	    	mensaId = Integer.parseInt(listItems.get((int) info.id).key);
			mensaIndex = (int) info.id;
			// Rating needs a connection, and hasRated is asked whether this canteen was already
			// rated before the dialog is shown.
			if (myNC.isConnected()) {
				if (!myNC.hasRated(mensaId, MENSA_RATING)) {
					showRatingBar();
				} else {
					Toast.makeText(MensenList.this, R.string.mensaAlreadyRated,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MensenList.this, R.string.noInternet,
																		Toast.LENGTH_SHORT).show();
			}
			returnBoolean = true;
			break;
	    default:
	    	returnBoolean = super.onContextItemSelected(item);
	    }
	    return returnBoolean;
	}
	

	//reads the mensas of the selected city from the local file in the background
	public void loadFromLocalFile() {
		// Reads the stored JSON, clears listItems, then walks menu[bdlId].cities[cityId].mensas
		// and adds one item per canteen with its id, name and rate. The adapter is told once at
		// the end through MSG_SHOW rather than per item.
		Thread background = new Thread(new Runnable() {
			public void run() {
				String jsonData = myNC.readMainFile();
				customAdapter.setNotifyOnChange(false);
				listItems.clear();
				// Enables the long-press menu on the list; calling it on every load does no harm.
				registerForContextMenu(lv);
				try {
					JSONObject jObject = new JSONObject(jsonData);
					JSONArray menuArray = jObject.getJSONArray("menu");
					JSONArray cityArray = menuArray.getJSONObject(bdlId)
							.getJSONArray("cities");
					JSONArray mensenArray = cityArray.getJSONObject(cityId)
							.getJSONArray("mensas");
					for (int i = 0; i < mensenArray.length(); i++) {
						MensaNaviItem item = new MensaNaviItem();
						JSONObject mensaObject = mensenArray.getJSONObject(i);
						item.key = mensaObject.getString("mensa_id");
						item.value = mensaObject.getString("mensa_name");
						item.rate = mensaObject.getString("rate");
						listItems.add(item);
					}
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data" + e.toString());
				}
				Message msg = progressHandler.obtainMessage(MSG_SHOW);
				progressHandler.sendMessage(msg);
			}
		}
		);
		background.start();
	}
	
	//addFav checks for duplicate and if favlist already exists
	public void addToFavList() {
		// The stored value has the form {"favorites":[...]}. A canteen is appended only if no
		// entry has the same mensa_id; otherwise the user is told it already exists.
		Thread background = new Thread(new Runnable() {
			JSONObject myList;
			String list = "";
			boolean duplicate = false;
			public void run() {
				// The reply defaults to success and is swapped for the duplicate or error message
				// on those paths; exactly one message is sent at the end.
				Message msg = progressHandler.obtainMessage(MSG_ADDEDTOFAV);
				list = sharedPrefs.getString("favList", null);
				if (list != null) {
					try {
						myList = new JSONObject(list);
						JSONArray myArray = myList.getJSONArray(
														"favorites");
						for (int i = 0; i < myArray.length(); i++) {
							// Compares against the mensaId field as it is when the thread runs,
							// set just before by onContextItemSelected.
							if(myArray.getJSONObject(i).getInt("mensa_id")
																== mensaId) {
								duplicate = true;
							}
						}
						if (!duplicate) {
							JSONObject temp = new JSONObject();
							temp.put("mensa_id", mensaId);
							temp.put("mensa_name", mensaName);
							temp.put("mensa_rate", mensaRate);
							temp.put("mensa_index", mensaIndex);
							temp.put("bdl_id", bdlId);
							temp.put("city_id", cityId);
							myArray.put(temp);
							// Putting the same array back under "favorites" replaces the old
							// entry; the whole object is then written again as one string.
							myList.put("favorites", myArray);
							list = myList.toString();
							editor.putString("favList", list);
							editor.commit();
						} else {
							msg = progressHandler.obtainMessage(MSG_ALREADYINFAV);
						}
					} catch (JSONException e) {
						msg = progressHandler.obtainMessage(MSG_ERROR);
					}
				} else {
					try {
						myList = new JSONObject();
						JSONArray myArray = new JSONArray();
						JSONObject temp = new JSONObject();
						temp.put("mensa_id", mensaId);
						temp.put("mensa_name", mensaName);
						temp.put("mensa_rate", mensaRate);
						temp.put("mensa_index", mensaIndex);
						temp.put("bdl_id", bdlId);
						temp.put("city_id", cityId);
						myArray.put(temp);
						myList.put("favorites", myArray);
						list = myList.toString();
						editor.putString("favList", list);
						editor.commit();
					} catch (JSONException e) {
						msg = progressHandler.obtainMessage(MSG_ERROR);
					}
				}
				progressHandler.sendMessage(msg);
			}
		});
		background.start();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent key) {
		// Only the back key on key-down is consumed; every other key goes on to the default
		// dispatch.
		boolean consumed = false;
		// Only key-down is handled, so the matching key-up does not trigger the action a second
		// time.
		if (key.getAction() == KeyEvent.ACTION_DOWN &&
		        key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch(STATE){
			case CITY_DISPLAY:
				finish();
				break;
			case MENSEN_DISPLAY:
				// In the canteen state, back returns to the city state and reloads instead of
				// closing.
				STATE = CITY_DISPLAY;
				loadFromLocalFile();
				break;
			}
			consumed = true;
			}
		return consumed || super.dispatchKeyEvent(key);
	}
	
	//pops up the ratingbar
	public void showRatingBar() {
		LayoutInflater inflater = (LayoutInflater) 
										this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ratinglayout, null);
		
		// The same builder is reused, so each call sets a fresh layout whose RatingBar the OK
		// handler reads.
		rater.setView(layout);
		rater.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
					// The float rating is cast down, so 3.5 stars is sent as 3.
					int currentRate = (int) ((RatingBar) layout
							.findViewById(R.id.ratingStars)).getRating();
					myNC.sendMensaRating(mensaId, bdlId, cityId,
							mensaIndex, currentRate);
					Toast.makeText(getBaseContext(),
										R.string.ratingSuccess, Toast.LENGTH_SHORT).show();
					// Reloads the list so the row can show the rate stored after the rating was
					// sent.
					loadFromLocalFile();
					} catch (Exception e) {
					}
				}
			});
			rater.setNegativeButton(R.string.cancel, null);
		rater.show();
	}

	/**
	 * Caches a row's label and image so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView text;
		public ImageView image;
	}


	class IconicAdapter extends ArrayAdapter<MensaNaviItem> {
		public IconicAdapter() {
			// Backed by listItems itself, so changes to that list appear after
			// notifyDataSetChanged.
			super(MensenList.this, R.layout.citymensarow, listItems);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			// Parsed before the row is built; a non-numeric rate throws here.
			int rate = Integer.parseInt(listItems.get(position).rate);
			// A new row is inflated only when no recycled view is given; otherwise the cached
			// holder is reused.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.mensarow, parent, false);

				ViewHolder viewholder = new ViewHolder();

				viewholder.text = (TextView) row.findViewById(R.id.label);
				viewholder.image = (ImageView) row.findViewById(R.id.mensaRating);
				row.setTag(viewholder);
			}
			ViewHolder viewholder = (ViewHolder) row.getTag();
			TextView label = viewholder.text;
			ImageView rating = viewholder.image;
			
			label.setText(listItems.get(position).value);
			
			// 0 shows the not-rated image, 1 to 5 show that many stars, and any other value, such
			// as 6 or -1, shows no_rating.
			switch (rate) {
				case 0: rating.setImageResource(R.drawable.not_rated); break;
				case 1: rating.setImageResource(R.drawable.star1); break;
				case 2: rating.setImageResource(R.drawable.star2); break;
				case 3: rating.setImageResource(R.drawable.star3); break;
				case 4: rating.setImageResource(R.drawable.star4); break;
				case 5: rating.setImageResource(R.drawable.star5); break;
				default: rating.setImageResource(R.drawable.no_rating); break;
			}
			return row;
		}
	}
}
