/*
 * Shows a tabbed screen whose first tab lists Bundesländer and, after a tap, that Bundesland's
 * cities, both built from a cached JSON main file. Background threads download or read the file,
 * then post message codes to progressHandler, which runs them on the UI thread and chains the
 * steps: downloadData ends by posting a load, navigation or no-internet message, and
 * loadFromLocalFile ends with MSG_SHOW carrying the built rows. The static STATE decides which
 * list is built and what clicks and back presses do. A 60-second timer closes the activity if the
 * loading dialog stays up, and launches are counted toward a rating prompt.
 */
package de.callebex.thusp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class BdlCity extends TabActivity
{
	//General handles
	GarvevoBannerView garvevoView;
	/**
	 * Loaded in onResume and stopped in onPause.
	 */
	GarvevoInterstitialView interstitialView;
	ListView lv;
	
	SharedPreferences sharedPrefs;
	/**
	 * Single editor shared by the rating dialog buttons and requestRating; each change is
	 * committed right away.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Null until the first download; refreshLoadingDialog replaces it, and the timer checks
	 * whether it is still showing.
	 */
	ProgressDialog pdLoadShow = null;
	/**
	 * Counts down 60 seconds per download; it is cancelled whenever the loading dialog is stopped.
	 */
	private MyCount counter;
	
	//given national city id
	private int bdlId, cityId;
	private String bdlName;
	
	//contains the name of the current bundesland/city
	private ArrayList<MensaNaviItem> listItems;	
	/**
	 * Backed by listItems, so changes to that list show up once the adapter is notified.
	 */
	private IconicAdapter customAdapter;
	private NetworkController myNC;
	
	//fields of the current activity
	private TextView viewHeading;
	private WebView webviewNewsTicker;
	private ImageView reload, back;
	private AlertDialog.Builder ratingRequest;
	
	//about section
	private WebView aboutText;
	private Button developerContact;
	
	//state handling for the list of Bundesländer or Cities
	private static int STATE;
	private static final int BUNDESLAND=0;
	private static final int CITY=1;
	
	/** Messages to indicate what this activity should do */
	private static final int MSG_ERROR = 0;
	private static final int MSG_DOWNLOAD = 1;
	private static final int MSG_LOADFROMLOCAL = 2;
	private static final int MSG_SHOW = 3;
	private static final int MSG_NAVIGATION = 4;
	private static final int MSG_NOINTERNET = 5;
	
	/**
	 * In this function all objects and variables get initialized.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bdlcity);
		
		//helper functions initialize the landscape mode
		ActivityHelper.initialize(this);
		
		//loading the preferences of the app
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		myNC = new NetworkController(this);
		editor = sharedPrefs.edit();
		
		//initializing UI with the default values
		counter = new MyCount(60000, 1000);
		listItems = new ArrayList<MensaNaviItem>();
		// Must come after listItems is created, because the adapter is built on that list.
		customAdapter = new IconicAdapter();
		
		interstitialView = (GarvevoInterstitialView)findViewById(R.id.interstitialContainer);
		garvevoView = (GarvevoBannerView)findViewById(R.id.adContainer);		
		reload = (ImageButton)findViewById(R.id.reload);
		back = (ImageButton)findViewById(R.id.mainBack);
		viewHeading = (TextView)findViewById(R.id.mainHeading);
		webviewNewsTicker = (WebView)findViewById(R.id.newsTicker);
		
		//userdialogs
		ratingRequest = new AlertDialog.Builder(this);
		
		//outsourced into functions
		setupTabs();
		// Built here for requestRating below; a connected startup download builds it again.
		SetupRatingRequest();

		// Starts the startup download on a background thread, which later posts MSG_NAVIGATION or
		// MSG_NOINTERNET.
		startupTasks();
		// Resets the static state, which may still hold CITY from an earlier instance, so the
		// Bundesland list is built.
		STATE = BUNDESLAND;
		requestRating();
		setButtonHandlers();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// On a tablet the helper neither configures nor loads the interstitial and returns null;
		// the return value is ignored here.
		ActivityHelper.loadInterstitialAd(interstitialView);
		ActivityHelper.loadBannerAd(garvevoView);
		// Each resume rebuilds the list from the cached file and reloads the news ticker.
		loadFromLocalFile();
		setupTicker();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		garvevoView.stop();
		interstitialView.stop();
	}
	
	/**
	 * executes the navigation the user has chosen
	 */
	public void appNavigation() 
	{
		// The default "welcome" matches no branch, so nothing happens for it.
		String startup = sharedPrefs.getString("startup", "welcome");
		if(startup.equals("normal"))
		{
			Message msg = progressHandler.obtainMessage(MSG_LOADFROMLOCAL);
			progressHandler.sendMessage(msg);
		}
		else if(startup.equals("list"))
		{
			// Index 1 is the favorites tab, the second one added in setupTabs.
			getTabHost().setCurrentTab(1);
		}
		else if(startup.equals("quickaccess")) 
		{
			// A stored "0" means no quick-access entry; a value that is not a number throws, which
			// the MSG_NAVIGATION handler catches.
			int qaMensaId = Integer.parseInt(sharedPrefs.getString("qaMensaId", "0"));
			String qaMensaName = sharedPrefs.getString("qaMensaName", "");
			
			if(qaMensaId != 0) 
			{
				Intent toMenu = new Intent(this, MensaMenu.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mensaId", qaMensaId);
				bundle.putString("mensaName", qaMensaName);
				toMenu.putExtras(bundle);
				startActivity(toMenu);
			}
		}
	}
	
	public void startupTasks() 
	{
		downloadData(true);
	}
	
	/**
	 * onStart selects startup behaviour: a stored valid main file is kept, and the follow-up
	 * message leads to navigation instead of a reload.
	 */
	public void downloadData(final boolean onStart) 
	{
		// Called on the caller's thread before the worker starts, so the dialog and its 60-second
		// timer are running during the download.
		refreshLoadingDialog();
		Thread background = new Thread(new Runnable() {
			public void run() {
				boolean connected = myNC.isConnected();
				if(onStart) 
				{
					// Stored meal ratings that fail validation are removed only at startup.
					if(!myNC.validMealsRating()) 
					{
						myNC.deleteMealsRating();
					}
				}
				
				// Downloads when connected, except at startup with a valid main file; e.g. onStart
				// true with a valid file skips, while a reload (onStart false) always downloads.
				if(connected && !(onStart && myNC.validateMainFile()))
				{
					try
					{
						myNC.downloadMainFile();
					}
					catch(IOException e)
					{
						// The error toast is posted, but the thread carries on and still posts its
						// final message below.
						progressHandler.sendEmptyMessage(MSG_ERROR);
					}
				}
				
				if(onStart && connected)
				{
					SetupRatingRequest();
				}
				
				stopLoadingDialog();
				// Not at startup gives MSG_LOADFROMLOCAL; at startup it is MSG_NAVIGATION when
				// connected and MSG_NOINTERNET when not.
				Message msg = progressHandler.obtainMessage(!onStart ? MSG_LOADFROMLOCAL : connected ? MSG_NAVIGATION : MSG_NOINTERNET);
				progressHandler.sendMessage(msg);
			}
		});
		background.start();
	}
	
	public void loadFromLocalFile() 
	{
		Thread background = new Thread(new Runnable() 
		{
			public void run() 
			{
				// Turned off so that the list is only notified by MSG_SHOW on the UI thread.
				customAdapter.setNotifyOnChange(false);
				// A null result means no readable main file, which leads to the else branch below.
				String result = myNC.readMainFile();
				if(result != null) 
				{
					// Built here and handed to the UI thread, which puts them into listItems on MSG_SHOW.
					ArrayList<MensaNaviItem> items = new ArrayList<MensaNaviItem>();
					try
					{
						JSONObject json_data;
						JSONArray menuArray = new JSONObject(result).getJSONArray("menu");
												
						// STATE is read on this background thread, so it reflects the value at the
						// moment the thread runs.
						switch(STATE)
						{
							case BUNDESLAND:
								//building the bundesland name list
								for(int i=0; i<menuArray.length(); i++)
								{
									MensaNaviItem item = new MensaNaviItem();
									json_data = menuArray.getJSONObject(i);
									item.key = json_data.getString("bdl_id");
									item.value = json_data.getString("bdl_name");
									items.add(item);
								}
								break;
								
							case CITY:
								//building the cities name list
								JSONArray cityArray = menuArray.getJSONObject(bdlId).getJSONArray("cities");
								for(int i=0; i<cityArray.length(); i++) 
								{
									MensaNaviItem item = new MensaNaviItem();
									JSONObject cityObject = cityArray.getJSONObject(i);
									// The key is the position in the cities array, not a value
									// from the file; the click handler parses it back into cityId.
									item.key = Integer.toString(i);
									item.value = cityObject.getString("city_name");
									items.add(item);
								}
								break;
								
							default:
								
						}
						
					} 
					catch (JSONException e) 
					{
						Log.e("log_tag", "Error parsing the main File"+e.toString());
						// An empty result is a main file not there yet, which the startup download brings.
						if(result.length() > 0)
						{
							Message msg = progressHandler.obtainMessage(MSG_ERROR);
							progressHandler.sendMessage(msg);
						}
					}
					// Sent even after a parse error, carrying whatever rows were added before the
					// failure, possibly none.
					Message msg = progressHandler.obtainMessage(MSG_SHOW, items);
					progressHandler.sendMessage(msg);
				}
				else 
				{
					// No local file: download it when connected, otherwise show the no-internet
					// toast.
					Message msg = progressHandler.obtainMessage(myNC.isConnected() ? MSG_DOWNLOAD : MSG_NOINTERNET);
					progressHandler.sendMessage(msg);
				}
			}
		});
		background.start();
	}
	
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unchecked")
	private Handler progressHandler = new Handler() 
	{
	    public void handleMessage(Message msg) 
	    {
	    	switch(msg.what)
	    	{
	    		case MSG_DOWNLOAD:
		    		try
		    		{
		    			// Starts a non-startup download, which finishes by posting
		    			// MSG_LOADFROMLOCAL to rebuild the list.
		    			downloadData(false);
		    		}
		    		catch(Exception ex)
		    		{
		    			// If the download cannot be started, the activity closes and shows the
		    			// exception message.
		    			finish();
		    			Toast.makeText(BdlCity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		    		}
		    		break;
		    		
	    		case MSG_LOADFROMLOCAL:
	    			try
	    			{
	    				loadFromLocalFile();
	    			}
	    			catch(Exception ex) 
	    			{
	    				
	    			}
    				break;
	    			
	    		case MSG_SHOW:
		    		try
		    		{
		    			listItems.clear();
		    			// The cast matches the ArrayList sent with MSG_SHOW; the list is swapped
		    			// here on the UI thread, then the adapter is notified.
		    			listItems.addAll((ArrayList<MensaNaviItem>)msg.obj);
		    			displayListView();
		    		}
		    		catch(Exception ex)
		    		{
		    			
		    		}
		    		break;
		    		
	    		case MSG_NAVIGATION:
		    		try
		    		{
		    			appNavigation();
		    		}
		    		catch(Exception ex)
		    		{
		    			
		    		}
	    				
	    			break;
	    			
	    		case MSG_ERROR:
	    			Toast.makeText(getBaseContext(), R.string.errorContinue, Toast.LENGTH_SHORT).show();
	    			break;
	    			
	    		case MSG_NOINTERNET:
	    			try
	    			{
	    				Toast.makeText(getBaseContext(), R.string.noInternet, Toast.LENGTH_LONG).show();
	    			}
	    			catch(Exception ex)
	    			{
	    				
	    			}
	    			
	    			break;
	    			
	    		default:
	    			//do nothing
		    	
	    	}
	    }
	};
	
	/*************************** UI Handling **********************************/
	
	/*
	 * On close stop the counter
	 */
	private void stopLoadingDialog() 
	{
		// Cancelled first so the timer of a finished load cannot close the activity later.
		counter.cancel();
		if(pdLoadShow != null && pdLoadShow.isShowing()) 
		{
			pdLoadShow.dismiss();
		}
	}
	
	/*
	 * Start the progress dialog and the counter that closes the activity if loading takes too long
	 */
	private void refreshLoadingDialog() 
	{
		// Stops any earlier dialog and timer, so only one dialog shows and the countdown restarts
		// from the full 60 seconds.
		stopLoadingDialog();
		pdLoadShow = ActivityHelper.getLoadingDialog(this);
		pdLoadShow.show();
		counter.start();
	}
	
	/**
	 * Setup the four tabs of the application 
	 */
	private void setupTabs() 
	{		
		//first tab will always be the mensen List
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec1 = tabHost.newTabSpec("Tab 1");
		spec1.setIndicator(getString(R.string.tabMensen), getResources().getDrawable(R.drawable.mensen_list));
		spec1.setContent(R.id.tab1);
		
		// A local list view, separate from the lv field.
		ListView lv = (ListView)findViewById(R.id.bdlList);
        lv.setAdapter(customAdapter);

        //clicking on a item in the list
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
			{
				// In the Bundesland state a tap drills down to that Bundesland's cities; in the
				// city state it opens the canteen list for the city.
				switch(STATE)
				{
					case BUNDESLAND:
						STATE = CITY;
						webviewNewsTicker.setVisibility(View.GONE);
						// Both the position and the row name are kept, because the city list and
						// the canteen list need them.
						bdlId = position;
						bdlName = listItems.get(position).value;
						viewHeading.setText(bdlName);
						
						Message msg = progressHandler.obtainMessage(MSG_LOADFROMLOCAL);
						progressHandler.sendMessage(msg);
						break;
					
					case CITY:
						// The key holds the city's index in the cities array, set in
						// loadFromLocalFile.
						cityId=Integer.parseInt(listItems.get(position).key);
						String cityName = listItems.get(position).value;
						
						Intent toMensaList = new Intent(BdlCity.this, MensenList.class);
						final Bundle bundle = new Bundle();
						bundle.putInt("cityId", cityId);
						bundle.putInt("bdlId", bdlId);
						bundle.putString("cityName", cityName);
						toMensaList.putExtras(bundle);
						startActivity(toMensaList);
						break;
						
					default:
				}
			}
		});
		
        TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab 2");
        spec2.setIndicator(getString(R.string.tabFavorites), getResources().getDrawable(R.drawable.favorites));
        Intent in2 = new Intent(this, Favorites.class);
        spec2.setContent(in2);
        
        TabHost.TabSpec spec3 = tabHost.newTabSpec("Tab 3");
        spec3.setIndicator(getString(R.string.tabSetup), getResources().getDrawable(R.drawable.settings));
        Intent in3 = new Intent(this, Setup.class);
        spec3.setContent(in3);
        
        TabHost.TabSpec spec4 = tabHost.newTabSpec("Tab 4");
        spec4.setIndicator(getString(R.string.tabInfo), getResources().getDrawable(R.drawable.mj_logo_tab));
        spec4.setContent(R.id.tab4);
        
        //handling the about screen
        aboutText = (WebView)findViewById(R.id.aboutText);
        aboutText.loadUrl("file:///android_asset/info.html");
        
        developerContact = (Button)findViewById(R.id.contact);
        developerContact.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				final Intent i = new Intent(android.content.Intent.ACTION_SEND);
	    		i.setType("text/plain");

	    		// Replaces the type set just above, so the chooser is built for message/rfc822.
	    		i.setType("message/rfc822") ;
    			i.putExtra(android.content.Intent.EXTRA_SUBJECT, BdlCity.this.getString(R.string.feedback));
    			// EXTRA_EMAIL takes an array of addresses, hence the one-element array.
    			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{BdlCity.this.getString(R.string.devEmail)});
    			startActivity(Intent.createChooser(i, BdlCity.this.getString(R.string.devContactLong)));
			}
		});
        
		// Added in this order, which fixes the tab indexes; appNavigation relies on index 1 being
		// favorites.
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.addTab(spec4);	
	}
	
	/**
	 * refreshs the listView and reloads the news ticker.
	 */
	protected void displayListView() 
	{
		// The rows were already replaced in listItems; this notification is what redraws them.
		customAdapter.notifyDataSetChanged();
		webviewNewsTicker.reload();
	}
	
	/**
	 * sets important button handler an their functions
	 */
	public void setButtonHandlers()
	{
		reload.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Same path as a failed local read: download when connected, otherwise only the
				// no-internet toast.
				Message msg = progressHandler.obtainMessage(myNC.isConnected() ? MSG_DOWNLOAD : MSG_NOINTERNET);
				progressHandler.sendMessage(msg);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				performBackAction();
			}
		});
	}
	
	/**
	 * This function is used to catch the Backbutton
	 * On press the back action is performed, other key events are not passed on
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent key)
	{
		// Only a back press is handled here; every other key goes on to the default dispatch.
		boolean success = false;
	   
	    // Only the key-down event is consumed; the matching key-up still goes to the default
	    // dispatch.
	    if(key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    {
	    	performBackAction();
	    	success = true;
	    }
	    // When the back press was handled, the default dispatch is skipped because of the
	    // short-circuit.
	    return success || super.dispatchKeyEvent(key);
	}
	
	public void performBackAction()
	{
		// Any STATE value other than the two cases does nothing.
		switch(STATE)
		{
			case BUNDESLAND:
				// At the Bundesland level back closes the activity; at the city level it returns
				// to the Bundesland list.
				finish();
				Toast.makeText(getBaseContext(), R.string.close, Toast.LENGTH_SHORT).show();
				
				break;
				
			case CITY:
				STATE = BUNDESLAND;
				webviewNewsTicker.setVisibility(View.VISIBLE);
				viewHeading.setText(R.string.app_name);
				Message msg = progressHandler.obtainMessage(MSG_LOADFROMLOCAL);
				progressHandler.sendMessage(msg);
				
				break;
		}
	}
	
	public void SetupRatingRequest() 
	{
		ratingRequest.setTitle(R.string.rateTitle);
		ratingRequest.setMessage(R.string.rateMessage);
		ratingRequest.setCancelable(false)
		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) 
		       {
		    	   // Setting rated stops requestRating from ever showing the dialog again.
		    	   editor.putBoolean("rated", true);
		    	   editor.commit();
		    	   
		    	   Uri uriUrl = Uri.parse(getString(R.string.ratingUrl));
		    	   Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		    	   startActivity(launchBrowser);
		       }
		   });
		   ratingRequest.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) 
		       {
		    	   // Resetting the counter means the prompt returns after about ten more launches.
		    	   editor.putInt("timesUsed", 0);
		    	   editor.commit();
		       }
		   });
		   ratingRequest.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) 
		       {
		    	   // Hides the prompt for good, as requestRating checks this flag.
		    	   editor.putBoolean("hideRatingDialog", true);
		    	   editor.commit();
		       }
		   });
	}
	
	public void requestRating() 
	{
		boolean rated = sharedPrefs.getBoolean("rated", false);
		int timesUsed = sharedPrefs.getInt("timesUsed", 0);
		boolean hideRatingDialog = sharedPrefs.getBoolean("hideRatingDialog", false);

		if(!rated && !hideRatingDialog) 
		{
			// Pre-increment counts this launch: a stored 9 becomes 10 and shows the dialog when
			// connected; in that case the count is not saved, so the next launch reaches 10 again
			// unless a button is pressed.
			if(++timesUsed >= 10 && myNC.isConnected()) 
			{
				ratingRequest.show();
			}
			else 
			{
				// Saved only when the dialog is not shown, e.g. offline at 10, so the next launch
				// reads 10 and goes to 11.
				editor.putInt("timesUsed", timesUsed);
				editor.commit();
			}
		}
	}
	
	public void setupTicker() 
	{
		webviewNewsTicker.setWebChromeClient(new WebChromeClient());
		// JavaScript and DOM storage are switched on for the ticker page loaded from newsUrl.
		webviewNewsTicker.getSettings().setJavaScriptEnabled(true);
		webviewNewsTicker.getSettings().setDomStorageEnabled(true);
		// Clears the old content before the new page loads.
		webviewNewsTicker.clearView();
		webviewNewsTicker.loadUrl(getString(R.string.newsUrl));
	}
	
	public class MyCount extends CountDownTimer
	{
		 public MyCount(long millisInFuture, long countDownInterval) 
		 {
		     super(millisInFuture, countDownInterval);
		 }
		
		 /**
		  * Closes the activity only if the loading dialog is still up after the full countdown; a
		  * completed load cancels the timer first.
		  */
		 public void onFinish() 
		 {
			 Log.d("TIMER", "Timer finished is called");
			 if(pdLoadShow != null && pdLoadShow.isShowing())
			 {
				 stopLoadingDialog();
				 Toast.makeText(getBaseContext(), R.string.errorClose, Toast.LENGTH_SHORT).show();
				 finish();
			 }
		 }
		
		 public void onTick(long millisUntilFinished) 
		 {
		 }
	}
		
	public class IconicAdapter extends ArrayAdapter<MensaNaviItem>
	{
		public IconicAdapter() 
		{
			// Hands listItems to the adapter as its data, so clear and addAll on that list change
			// what the adapter shows.
			super(BdlCity.this, R.layout.row, listItems);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = convertView;
			ViewHolder viewholder;
			
			// A recycled row already has its holder as tag; only a new row is inflated and tagged.
			if(row == null)
			{
				row = getLayoutInflater().inflate(R.layout.row, parent, false);
				viewholder = new ViewHolder();
				viewholder.text = (TextView)row.findViewById(R.id.label);
				row.setTag(viewholder);
			} 
			viewholder = (ViewHolder)row.getTag();
			TextView label = viewholder.text;
			
			//catch empty array
			if(position >= 0 && position <= listItems.size()-1)
				label.setText(listItems.get(position).value);
			
			return row;
		}
	}
	
	/**
	 * Caches the label view so getView does not have to look it up on every call.
	 */
	public static class ViewHolder
	{
		public TextView text;
	}
}
