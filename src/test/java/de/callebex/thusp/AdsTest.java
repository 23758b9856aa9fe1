package de.callebex.thusp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;
import com.garvevo.mobilesdk.publisher.view.internal.DummyGarvevoBannerViewCallback;
import com.garvevo.mobilesdk.publisher.view.internal.DummyGarvevoInterstitialViewCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 15: a screen configures and loads its banner and, but on tablets, its interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final StringBuilder calls = new StringBuilder();

    private ImageMenu resumeImageMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageMenu.class)
                .putExtra("mensaId", 7).putExtra("mensaName", "Mensa");
        ActivityController<ImageMenu> controller = Robolectric.buildActivity(ImageMenu.class, intent).create().start();
        controller.get().garvevoView.setBannerViewCallback(new DummyGarvevoBannerViewCallback() {
            @Override
            public void onAdDefault() {
                calls.append("banner ");
            }
        });
        controller.get().interstitialView.setInterstitialViewCallback(new DummyGarvevoInterstitialViewCallback() {
            @Override
            public void onAdDefault() {
                calls.append("interstitial ");
            }
        });
        return controller.resume().get();
    }

    @Test
    public void phoneLoadsBannerAndInterstitial() {
        ImageMenu menu = resumeImageMenu();
        GarvevoBannerView banner = menu.findViewById(R.id.adImageMenu);
        GarvevoInterstitialView interstitial = menu.findViewById(R.id.interstitialContainer);
        assertEquals("Android-Mobile-top-5", banner.getAdConfiguration().getAlias());
        assertEquals("androidphoneinterstitial-other-5", interstitial.getAdConfiguration().getAlias());
        assertEquals("interstitial banner ", calls.toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletLoadsNoInterstitial() {
        ImageMenu menu = resumeImageMenu();
        assertNull(((GarvevoInterstitialView) menu.findViewById(R.id.interstitialContainer)).getAdConfiguration());
        assertEquals("banner ", calls.toString());
    }
}
