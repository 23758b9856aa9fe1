package de.callebex.thusp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;

import java.util.Random;

public class ActivityHelper
{
	/**
	 * initialize the landscape mode, old android will use this codes
	 * 
	 * @param activity 	Activity for which the landscape mode is set
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void initialize(Activity activity) 
	{
		// getRotation() needs API 8, so older versions skip the orientation lock.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			Display display = activity.getWindowManager().getDefaultDisplay();
			int rotationValue = display.getRotation();
			// Only a device already turned sideways is locked to landscape; portrait keeps free
			// rotation.
			if (rotationValue == Surface.ROTATION_270 || rotationValue == Surface.ROTATION_90)
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	/**
	 * Check if the user has a tablet
	 * @param context context used to read the screen configuration
	 * @return true if the screen size is large or xlarge
	 */
	public static boolean isTablet(Context context) 
	{
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		
		return (xlarge || large);
	}
	
	/**
	 * Loads an garvevo interstitial banner
	 * @return the loaded garvevo interstitial ad, or null on a tablet
	 */
	public static GarvevoInterstitialView loadInterstitialAd(GarvevoInterstitialView interstitialAdView) 
	{
		// The configuration is built before the tablet check, so the view's context is read even
		// on tablets.
		GarvevoAdConfiguration adConfig = new GarvevoAdConfiguration(interstitialAdView.getContext().getString(R.string.app_name));
		
		// On a tablet nothing is loaded and the caller receives null; the view passed in is left
		// untouched.
		if(ActivityHelper.isTablet(interstitialAdView.getContext())) 
		{
			//we do not need ads on a tablet
			interstitialAdView = null;
		}
		else 
		{
			adConfig.setAlias("androidphoneinterstitial-other-5");
			adConfig.setDomain("a.garvevo.de");
			adConfig.setNetworkId(117);
			adConfig.setSubnetworkId(0);
			adConfig.enableImageBannerResize(true);
		
			interstitialAdView.setAdConfiguration(adConfig);
			interstitialAdView.load();
		}
		
		return interstitialAdView;
	}
	
	/**
	 * Loads an garvevo Banner
	 * @return the loaded garvevo ad
	 */
	public static GarvevoBannerView loadBannerAd(GarvevoBannerView garvevoView) 
	{
		GarvevoAdConfiguration adConfig = new GarvevoAdConfiguration(garvevoView.getContext().getString(R.string.app_name));
		
		adConfig.setAlias("Android-Mobile-top-5");
		adConfig.setDomain("a.garvevo.de");
		adConfig.setNetworkId(117);
		adConfig.setSubnetworkId(0);
		
		garvevoView.setAdConfiguration(adConfig);
		// Clears any view animation before the banner loads.
		garvevoView.setAnimation(null);
		garvevoView.load();
		
		return garvevoView;
	}
	
	/**
	 * returns a random Number from min (inclusive) up to min + range (exclusive)
	 * @param min lower bound
	 * @param range size of the range
	 * @return the random number
	 */
	public static int getRandomNumberBetween(int min, int range) 
	{
	    // range must be positive or nextInt throws; e.g. (3, 5) yields 3 to 7.
	    Random r = new Random();
	    return ( r.nextInt(range) + min);  
	}
	
	/**
	 * Builds a spinner dialog that the user cannot cancel, with a random message from
	 * loading_messages.
	 */
	public static ProgressDialog getLoadingDialog(Activity activity) 
	{
		ProgressDialog pdLoadShow = new ProgressDialog(activity);
		pdLoadShow.setIndeterminate(true);
		pdLoadShow.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdLoadShow.setCancelable(false);
		String[] loadingMessages = activity.getResources().getStringArray(R.array.loading_messages);
		// Passing the array length as the range keeps the index within 0..length-1; an empty array
		// makes nextInt throw.
		pdLoadShow.setMessage(loadingMessages[ActivityHelper.getRandomNumberBetween(0, loadingMessages.length)]);
		
		return pdLoadShow;
	}
}
