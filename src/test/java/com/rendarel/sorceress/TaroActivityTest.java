/*
 * Robolectric tests for TaroActivity's language-specific WebView page and for how
 * HoroscopeActivity and TaroActivity close on back. The back-button test swaps in LoadedAd through
 * reflection on the private field mInterstitialAd. Because it reports itself loaded, the path that
 * shows an interstitial runs, and its flag shows that show() was called.
 */
package com.rendarel.sorceress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class TaroActivityTest {

    /** An interstitial that has loaded, and tells whether it was shown. */
    private static class LoadedAd extends InterstitialAd {
        /**
         * Set by show(), so the test can check that the back path showed the ad.
         */
        boolean shown;

        LoadedAd(Context context) {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            // Always reporting loaded is what sends the back button into the show branch.
            return true;
        }

        @Override
        public void show() {
            shown = true;
        }
    }

    @Test
    public void tarotLoadsThePageOfTheDeviceLanguageWithJavaScript() {
        // Each entry pairs a locale qualifier with the raw page that locale should load.
        String[][] pages = {{"en", "indexen"}, {"ru", "index"}};
        for (String[] page : pages) {
            RuntimeEnvironment.setQualifiers(page[0]);
            TaroActivity activity = Robolectric.buildActivity(TaroActivity.class).setup().get();
            WebView webView = activity.findViewById(R.id.webView);
            assertEquals("file:///android_res/raw/" + page[1] + ".html", shadowOf(webView).getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            InputStream html = activity.getResources().openRawResource(
                    activity.getResources().getIdentifier(page[1], "raw", activity.getPackageName()));
            // The "\\A" delimiter makes next() return the whole file, which must define the draw
            // function.
            assertTrue(new Scanner(html, "UTF-8").useDelimiter("\\A").next().contains("function draw()"));
        }
    }

    @Test
    public void backShowsLoadedInterstitialAndClosesTheScreen() throws Exception {
        for (Class<? extends Activity> screen : new Class[] {HoroscopeActivity.class, TaroActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            LoadedAd ad = new LoadedAd(activity);
            // The field is replaced after setup(), so whatever onCreate assigned is overwritten;
            // both screens must declare a field of this name.
            Field field = screen.getDeclaredField("mInterstitialAd");
            field.setAccessible(true);
            field.set(activity, ad);
            activity.findViewById(R.id.back).performClick();
            assertTrue(ad.shown);
            assertTrue(activity.isFinishing());

            // System back, with no ad loaded.
            activity = Robolectric.buildActivity(screen).setup().get();
            // onBackPressed is called directly on a fresh screen whose ad is not swapped, and the
            // screen must still finish.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }
}
