/*
 * Robolectric tests that start ImageMenu with a canteen id and name, then check the ad
 * configuration each ad view holds after setup. A normal screen gets both a banner alias and an
 * interstitial alias. A screen with the large qualifier leaves the interstitial without a
 * configuration.
 */
package de.callebex.thusp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A screen configures its banner and, but on tablets, its interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private ImageMenu resumeImageMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageMenu.class)
                .putExtra("mensaId", 7).putExtra("mensaName", "Mensa");
        // setup() takes the activity through create, start and resume, so the ad views are
        // configured before the asserts read them.
        return Robolectric.buildActivity(ImageMenu.class, intent).setup().get();
    }

    @Test
    public void phoneConfiguresBannerAndInterstitial() {
        ImageMenu menu = resumeImageMenu();
        GarvevoBannerView banner = menu.findViewById(R.id.adImageMenu);
        GarvevoInterstitialView interstitial = menu.findViewById(R.id.interstitialContainer);
        assertEquals("Android-Mobile-top-5", banner.getAdConfiguration().getAlias());
        assertEquals("androidphoneinterstitial-other-5", interstitial.getAdConfiguration().getAlias());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletConfiguresNoInterstitial() {
        ImageMenu menu = resumeImageMenu();
        assertNull(((GarvevoInterstitialView) menu.findViewById(R.id.interstitialContainer)).getAdConfiguration());
    }
}
