/*
 * Shows a tarot page bundled as a raw HTML resource in a JavaScript-enabled WebView, choosing the
 * Russian or the English file from the default locale's language name, with a banner ad and an
 * interstitial on leaving.
 */
package com.rendarel.sorceress;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class TaroActivity extends AppCompatActivity {

    WebView wv;
    public String sLocale;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_taro);

        getSupportActionBar().hide(); // hide the title bar
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //portrait orientation

        //show advertisement
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.bringToFront();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest2);

        sLocale = Locale.getDefault().getDisplayLanguage();
        //JavaScript active in the app
        wv = findViewById(R.id.webView);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());
        WebSettings webSettings = wv.getSettings();
        // The tarot pages need scripts to run, so JavaScript is turned on before loading.
        webSettings.setJavaScriptEnabled(true);
        if (sLocale.equalsIgnoreCase("русский"))
            wv.loadUrl("file:///android_res/raw/index.html"); //taro in russian
        else
            wv.loadUrl("file:///android_res/raw/indexen.html"); //taro in english

    }

    /**
     * Routes the on-screen back button through onBackPressed so it also triggers the interstitial.
     */
    public void back_click(View v)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        //show advertisement before back button
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        super.onBackPressed(); // finish the activity
    }

}
