package de.callebex.thusp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Launch activity: plays the welcome animation once when online, then hands over to BdlCity.
 */
public class ManiacMensa extends Activity {

	// ***** *****   M E M B E R   V A R I A B L E S  ***** ***** //
	boolean appLaunched = false;
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor editor;
	NetworkController myNC;

	// ***** *****   M E T H E S O D E S  ***** ***** //
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maniacmensa);
		ActivityHelper.initialize(this);

		// setup local variables
		myNC = new NetworkController(this);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPrefs.edit();

		// startup mode, "welcome" on first launch
		String startup = sharedPrefs.getString("startup", "welcome");

		// check if it should play the opening animation and if there is an internet connection
		if (myNC.isConnected()) {			
			WebView myWebView = (WebView) findViewById(R.id.webview01);
			
			// play welcome animation
			if (startup.equals("welcome")) {
				// Saved before playing, so the animation runs only once even if it is interrupted.
				editor.putString("startup", "normal");
				editor.commit();
				
				myWebView.getSettings().setJavaScriptEnabled(true);
				myWebView.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Blocks navigation inside the animation page.
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// 8000 ms total, ticking each 1000 ms, before launching BdlCity.
						MyCount counter = new MyCount(8000, 1000);
						counter.start();
					}
				});

				// fullscreen loading animation
				myWebView.loadUrl(getString(R.string.animationUrl));
				// the timer hands over once the page has played
				return;
			}
		} else {
			// if no internet connection despite any preferences, disable
			// quickaccess and welcome
			editor.putString("startup", "normal");
			editor.commit();
		}

		// start app
		Intent toBdlCity = new Intent(this, BdlCity.class);
		startActivity(toBdlCity);
		finish();

	}

	// ***** *****   T H R E A D   W I T H   C O U N T E R  ***** ***** //
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// appLaunched keeps the timer from starting BdlCity more than once.
			if (appLaunched == false) {
				appLaunched = true;
				Intent toBdlCity = new Intent(ManiacMensa.this, BdlCity.class);
				startActivity(toBdlCity);
				finish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}
}
