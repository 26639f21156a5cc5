/*
 * Shows three random lines from a bundled text asset in a WebView, as a "today" page and a
 * "tomorrow" page chosen by two buttons. onCreate and btntodayclick make the same decision: they
 * draw a new today page when no day is stored or the stored day of month differs from today's, and
 * otherwise show the stored picks again. btntomorrowclick does the same for the tomorrow page,
 * comparing against today's day plus one. The generate methods pick indices, save them through
 * writetodaydata or writetomorrowdata into one preferences file, and render them, while the view
 * methods re-read the asset and render the saved indices. Leaving by back first shows an
 * interstitial ad if one has finished loading.
 */
package com.rendarel.sorceress;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class HoroscopeActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    /**
     * Preferences file name used by onCreate's read and by both write methods, so all three must
     * agree for saved picks to be found again.
     */
    public String MY_PREFS_NAME="Sorceressoptions";
    /**
     * Today's day of month as two digits, for example "07", set once in onCreate; every later
     * comparison and write parses this value, so a screen left open past midnight keeps using the
     * old day.
     */
    public String day;
    /**
     * The date fields hold a day of month from 1 to 31, not a full date, and 0 means nothing is
     * stored yet. The index fields are positions in the loaded line list.
     */
    public int tomorrowdate,todaydate,todayindex1,todayindex2, todayindex3, tomorrowindex1,tomorrowindex2, tomorrowindex3;
    public Date currentdate;
    /**
     * Language name of the default locale, written in that language; "русский" selects
     * horoscope.txt and any other value selects horoscopeen.txt.
     */
    public String sLocale;
    /**
     * Loaded in onCreate and shown only from onBackPressed, and only if loading has finished by
     * then.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Full-screen flag, hidden action bar and fixed portrait orientation are set before
        // anything else is drawn.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_horoscope);

        getSupportActionBar().hide(); // hide the title bar
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //portrait orientation

        //show advertisement
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.bringToFront();
        // The interstitial is requested now so it has the whole visit to load before the user
        // leaves.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest2);

        sLocale = Locale.getDefault().getDisplayLanguage();

        // Everything is zeroed before the read, so with no saved data every day and index is 0,
        // which the branch below treats as nothing stored.
        todayindex1=0; todayindex2=0; todayindex3=0; tomorrowindex1=0; tomorrowindex2=0; tomorrowindex3=0; todaydate=0; tomorrowdate=0;
        currentdate = new Date();
        day = (String) DateFormat.format("dd",   currentdate);
        prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // The presence of todayindex1 stands for the whole set; tomorrow keys may still be missing
        // and then read as 0.
        if (prefs.contains("todayindex1"))
        {
            todayindex1 = prefs.getInt("todayindex1",0);
            todayindex2 = prefs.getInt("todayindex2",0);
            todayindex3 = prefs.getInt("todayindex3",0);
            todaydate = prefs.getInt("todaydate",0);
            tomorrowindex1 = prefs.getInt("tomorrowindex1",0);
            tomorrowindex2 = prefs.getInt("tomorrowindex2",0);
            tomorrowindex3 = prefs.getInt("tomorrowindex3",0);
            tomorrowdate = prefs.getInt("tomorrowdate",0);
        }
        // A day of 0 is treated as no stored page, so a new page is drawn.
        if (todaydate==0)
        {
            generatepage1();
        }
        else {

            // parseInt turns "07" into 7 so it can be compared with the stored ints.
            int i = Integer.parseInt(day);

            // The three checks are independent, so more than one may run and the last WebView load
            // is what stays visible. Example: stored today 7, tomorrow 7, day 7 runs viewpage1
            // then viewpage2, which leaves the saved tomorrow lines shown. Stored today 6,
            // tomorrow 7, day 7 runs viewpage2 then generatepage1, which leaves new lines shown.
            if (todaydate==i)
            {
                viewpage1(); //view old horoscope first page
            }
            if (tomorrowdate==i)
            {
                viewpage2(); //view old horoscope second page
            }
            // A new draw happens whenever the stored day is not today's day of month.
            if (todaydate!=i)
            {
                generatepage1(); //generate new horoscope first page
            }

        }


    }

    /**
     * Reads the whole asset on each call, so indices are drawn against the current line count.
     * Each of the three is drawn separately, so the same line can appear more than once. The
     * indices are saved before rendering, which lets a later viewpage1 show the same three lines
     * again.
     */
    public void generatepage1(){
        //generate horoscope first page

        try {
            AssetManager assetManager = getAssets();//get the assets
            InputStream is;
            //language choice
            if (sLocale.equals("русский"))
                is = assetManager.open("horoscope.txt");
            else
                is = assetManager.open("horoscopeen.txt");
            // No charset is given, so the platform default is used; on Android that is UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));//create the reader using the inputstream
            ArrayList<String> lines = new ArrayList<>();//create a container for the lines
            String line;
            while((line = reader.readLine())!=null)
                lines.add(line);
            reader.close();
            Random r = new Random();
            // The bound is the list's size, so any line can be drawn. With an empty file nextInt
            // throws, and the IOException handler does not catch that.
            todayindex1 = r.nextInt(lines.size());
            todayindex2 = r.nextInt(lines.size());
            todayindex3 = r.nextInt(lines.size());
            // Kept in the field so btntodayclick in this same session sees the new day without
            // reading preferences again.
            todaydate = Integer.parseInt(day);
            writetodaydata();//write data for the page to disk
            // The lines are joined with <br> and end with two dots, in white italic text. Asset
            // text is inserted as it stands, so any markup in a line is rendered.
            String str = "<!DOCTYPE html><head><style type=\"text/css\">html{color: #ffffff}</style></head><body>" +
                    "<em>"+lines.get(todayindex1)+"<br>" +lines.get(todayindex2)+"<br>" +lines.get(todayindex3)+".." +
                    "</em></body></html>";
            //webview technique
            WebView wv = findViewById(R.id.wv);
            WebSettings webSettings = wv.getSettings();
            webSettings.setDefaultFontSize(17);

            // A transparent background lets the layout behind show through the white text.
            wv.setBackgroundColor(Color.TRANSPARENT);
            wv.loadUrl("about:blank");
            wv.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
        } catch (IOException e) {
            // On a read failure the WebView keeps whatever it showed before and no index is saved.
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the same markup from the saved today indices without drawing or saving anything.
     * The indices are applied to whichever file the current locale selects, so each must be below
     * that file's line count or lines.get throws.
     */
    public void viewpage1(){
        //view old horoscope first page
        try {
            AssetManager assetManager = getAssets();
            InputStream is;
            if (sLocale.equals("русский"))
                is = assetManager.open("horoscope.txt");
            else
                is = assetManager.open("horoscopeen.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            ArrayList<String> lines = new ArrayList<>();
            String line;
            while((line = reader.readLine())!=null)
                lines.add(line);
            reader.close();
            //select old lines
            String str = "<!DOCTYPE html><head><style type=\"text/css\">html{color: #ffffff}</style></head><body>" +
                    "<em>"+lines.get(todayindex1)+"<br>" +lines.get(todayindex2)+"<br>" +lines.get(todayindex3)+".." +
                    "</em></body></html>";
            //show a web page
            WebView wv = findViewById(R.id.wv);
            WebSettings webSettings = wv.getSettings();
            webSettings.setDefaultFontSize(17);

            wv.setBackgroundColor(Color.TRANSPARENT);
            wv.loadUrl("about:blank");
            wv.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as generatepage1 but fills the tomorrow fields. tomorrowdate becomes today's day
     * plus one, so day "14" stores 15, which btntomorrowclick compares with the same sum.
     */
    public void generatepage2(){
        //generate horoscope second page
        try {
            AssetManager assetManager = getAssets();
            InputStream is;
            if (sLocale.equals("русский"))
                is = assetManager.open("horoscope.txt");
            else
                is = assetManager.open("horoscopeen.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            ArrayList<String> lines = new ArrayList<>();
            String line;
            while((line = reader.readLine())!=null)
                lines.add(line);
            reader.close();
            Random r = new Random();
            // Same bound as generatepage1.
            tomorrowindex1 = r.nextInt(lines.size());
            tomorrowindex2 = r.nextInt(lines.size());
            tomorrowindex3 = r.nextInt(lines.size());
            tomorrowdate = Integer.parseInt(day);
            tomorrowdate++;
            writetomorrowdata();
            String str = "<!DOCTYPE html><head><style type=\"text/css\">html{color: #ffffff}</style></head><body>" +
                    "<em>"+lines.get(tomorrowindex1)+"<br>" +lines.get(tomorrowindex2)+"<br>" +lines.get(tomorrowindex3)+".." +
                    "</em></body></html>";
            WebView wv = findViewById(R.id.wv);
            WebSettings webSettings = wv.getSettings();
            webSettings.setDefaultFontSize(17);

            wv.setBackgroundColor(Color.TRANSPARENT);
            wv.loadUrl("about:blank");
            wv.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders the saved tomorrow indices without drawing or saving; the same index range rule as
     * in viewpage1 applies.
     */
    public void viewpage2(){
        //view old horoscope second page
        try {
            AssetManager assetManager = getAssets();
            InputStream is;
            if (sLocale.equalsIgnoreCase("русский"))
                is = assetManager.open("horoscope.txt");
            else
                is = assetManager.open("horoscopeen.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            ArrayList<String> lines = new ArrayList<>();
            String line;
            while((line = reader.readLine())!=null)
                lines.add(line);
            reader.close();
            //select old lines
            String str = "<!DOCTYPE html><head><style type=\"text/css\">html{color: #ffffff}</style></head><body>" +
                    "<em>"+lines.get(tomorrowindex1)+"<br>" +lines.get(tomorrowindex2)+"<br>" +lines.get(tomorrowindex3)+".." +
                    "</em></body></html>";
            //view
            WebView wv = findViewById(R.id.wv);
            WebSettings webSettings = wv.getSettings();
            webSettings.setDefaultFontSize(17);

            wv.setBackgroundColor(Color.TRANSPARENT);
            wv.loadUrl("about:blank");
            wv.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Click handler for the on-screen back button; it goes through onBackPressed so that button
     * also triggers the interstitial.
     */
    public void back_click(View v)
    {
        onBackPressed();

    }

    @Override
    public void onBackPressed() {

        // The activity finishes right after this whether or not an ad was ready to show.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        super.onBackPressed(); // finish the activity
    }


    /**
     * Highlights the first button, then makes the same draw-or-show decision as onCreate, using
     * the day captured there.
     */
    public void btntodayclick(View v)
    {
        Button button1 = findViewById(R.id.btn1);
        Button button2 = findViewById(R.id.btn2);
        button1.setBackgroundResource(R.drawable.bottomselected);
        button2.setBackgroundResource(R.drawable.bottomunselected);
        // setBackgroundResource replaces padding with the drawable's own, so the 18-pixel bottom
        // padding is set again afterwards on both buttons.
        button1.setPadding(0,0,0,18);
        button2.setPadding(0,0,0,18);

        //generate today page
        if (todaydate==0)
        {
            generatepage1();
        }
        else {
            //old page 1
            int i = Integer.parseInt(day);
            if (todaydate==i)
            {
                viewpage1();
            }
            if (tomorrowdate==i)
            {
                viewpage2();
            }
            if (todaydate!=i)
            {
                generatepage1();
            }

        }

    }

    /**
     * If a tomorrow page was drawn earlier today, tomorrowdate equals today plus one and that page
     * is shown again; otherwise a fresh page is drawn and saved.
     */
    public void btntomorrowclick(View v)
    {
        Button button1 = findViewById(R.id.btn1);
        Button button2 = findViewById(R.id.btn2);
        button1.setBackgroundResource(R.drawable.bottomunselected);
        button2.setBackgroundResource(R.drawable.bottomselected);
        button1.setPadding(0,0,0,18);
        button2.setPadding(0,0,0,18);

        //generate tomorrow page
        int i = Integer.parseInt(day);
        i++;
        if (tomorrowdate==i)
        {
            viewpage2();
        }
        else {
            generatepage2();
        }
    }

    /**
     * Saves the three today indices with today's day. apply updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    public void writetodaydata()
    {
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt("todayindex1", todayindex1);
        editor.putInt("todayindex2", todayindex2);
        editor.putInt("todayindex3", todayindex3);
        editor.putInt("todaydate", Integer.parseInt(day));
        editor.apply();
    }

    /**
     * Saves the three tomorrow indices with today's day plus one, the same value generatepage2
     * keeps in tomorrowdate.
     */
    public void writetomorrowdata()
    {
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt("tomorrowindex1", tomorrowindex1);
        editor.putInt("tomorrowindex2", tomorrowindex2);
        editor.putInt("tomorrowindex3", tomorrowindex3);
        int i = Integer.parseInt(day);
        i++;
        editor.putInt("tomorrowdate", i);
        editor.apply();
    }




}
