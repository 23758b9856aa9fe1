package de.callebex.thusp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;

/**
 * Shows a mensa's menu as a web page with banner and interstitial ads; needs "mensaId" and
 * "mensaName" in the intent extras.
 */
public class ImageMenu extends Activity {

	// ***** *****   M E M B E R   V A R I A B L E S  ***** ***** //

	private WebView myWebView;
	private TextView mensaName;
	private ImageButton back;
	private int mensaId;

	// ***** *****   M E T H E S O D E S  ***** ***** //
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagemenu);
		ActivityHelper.initialize(this);

		myWebView = (WebView) findViewById(R.id.webview02);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		// get ui elements
		mensaName = (TextView) findViewById(R.id.imgMensaName);
		back = (ImageButton) findViewById(R.id.imgMenuBack);
		interstitialView = (GarvevoInterstitialView) findViewById(R.id.interstitialContainer);	
		garvevoView = (GarvevoBannerView) findViewById(R.id.adImageMenu);

		// get data from intent
		Bundle extras = getIntent().getExtras();
		// Missing extras make extras null and fail at once.
		mensaId = extras.getInt("mensaId");
		mensaName.setText(extras.getString("mensaName"));

		// setup listeners
		setButtonHandlers();
	}

	@Override
	public void onResume() {
		super.onResume();

		// load ads
		ActivityHelper.loadInterstitialAd(interstitialView);
		ActivityHelper.loadBannerAd(garvevoView);

		// The menu URL is the configured base string with the mensa id appended, reloaded on every
		// resume.
		myWebView.loadUrl(getString(R.string.imageMenuUrl) + Integer.toString(mensaId));

	}

	@Override
	public void onPause() {
		super.onPause();

		// stop ad
		garvevoView.stop();
		interstitialView.stop();
	}

	// finish the activity when the back key is pressed
	@Override
	public boolean dispatchKeyEvent(KeyEvent key) {
		// Back closes the activity on key down; all other key events go on to the default dispatch.
		if (key.getAction() == KeyEvent.ACTION_DOWN) {
			if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(key);
	}

	public void setButtonHandlers() {
		// BACK
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Interstitial Ads
	GarvevoInterstitialView interstitialView;

	// Banner Ads
	GarvevoBannerView garvevoView;
}
