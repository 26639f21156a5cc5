/*
 * Robolectric tests for HoroscopeActivity that check which horoscope lines its WebView shows and
 * how the choice is kept in the "Sorceressoptions" preferences. Each test starts the screen with
 * open(), reads the page back through page() and shown(), and compares it with the asset lines
 * found at the indices the activity stored. Seeding preferences with storeToday() before open()
 * lets a test tell a kept choice from a fresh draw, so the order "store, then open" matters.
 */
package com.rendarel.sorceress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeActivityTest {

    /**
     * setup() runs create, start and resume, so the page has already been drawn when the activity
     * is returned.
     */
    private static HoroscopeActivity open() {
        return Robolectric.buildActivity(HoroscopeActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        // The assertions read what the activity wrote, so this file name has to be the one the
        // activity uses; a different name would only ever return the defaults.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Sorceressoptions", Context.MODE_PRIVATE);
    }

    private static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Reads the whole asset as UTF-8, one list entry per line, so a stored index i points at
     * lines.get(i).
     */
    private static List<String> asset(String name) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open(name), "UTF-8"));
        List<String> lines = new ArrayList<>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        return lines;
    }

    /**
     * The page as a current WebView gets it. Data handed to loadData travels as a data: URL, where a
     * '#' starts the fragment and cuts the page off.
     */
    private static String page(HoroscopeActivity activity) {
        // The shadow records the arguments of the last loadData and loadDataWithBaseURL calls, so
        // the page can be read without rendering it.
        ShadowWebView wv = shadowOf((WebView) activity.findViewById(R.id.wv));
        if (wv.getLastLoadData() != null) {
            // getSchemeSpecificPart also decodes %-escapes and drops everything from the first
            // '#', so "<p>x#y</p>" comes back as "<p>x".
            return Uri.parse("data:text/html," + wv.getLastLoadData().data).getSchemeSpecificPart();
        }
        // loadDataWithBaseURL does not treat its data as a URL, so that page is taken whole.
        return wv.getLastLoadDataWithBaseURL().data;
    }

    /** The three lines shown on the page, as HoroscopeActivity writes them into the WebView. */
    private static String shown(HoroscopeActivity activity) {
        String data = page(activity);
        // The +4 skips "<em>" itself; for "<em>a<br>b<br>c..</em>" this gives "a<br>b<br>c".
        return data.substring(data.indexOf("<em>") + 4, data.indexOf("..</em>"));
    }

    private static String lines(List<String> lines, String page) {
        SharedPreferences prefs = prefs();
        // The -1 default makes lines.get throw when a key was never stored, so a missing index
        // fails the test instead of matching by chance.
        return lines.get(prefs.getInt(page + "index1", -1)) + "<br>" + lines.get(prefs.getInt(page + "index2", -1))
                + "<br>" + lines.get(prefs.getInt(page + "index3", -1));
    }

    private static void storeToday(int day) {
        // commit() writes synchronously, so the values are in place before the next open() reads
        // them.
        prefs().edit().putInt("todayindex1", 1).putInt("todayindex2", 2).putInt("todayindex3", 3)
                .putInt("todaydate", day).commit();
    }

    private static int background(View button) {
        // Gives the drawable resource id the background was inflated from, which tells the
        // selected state apart from the unselected one.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void todaysPageIsDrawnKeptForTheDayAndRedrawnOnAnotherDay() throws IOException {
        List<String> lines = asset("horoscopeen.txt");
        HoroscopeActivity activity = open();
        // Opening with empty preferences must store today's day of month as the page's date.
        assertEquals(today(), prefs().getInt("todaydate", 0));
        assertTrue(page(activity).contains("html{color: #ffffff}</style>"));
        assertEquals(lines(lines, "today"), shown(activity));

        storeToday(today());
        // With indices 1, 2 and 3 stored under today's date, a reopened screen has to show exactly
        // those asset lines, so the stored choice is reused.
        assertEquals(lines(lines, "today"), shown(open()));

        // A larger day of month, stored in the month before.
        storeToday(today() + 1);
        open();
        // A stored day that does not equal today makes the activity draw again and write today's
        // date.
        assertEquals(today(), prefs().getInt("todaydate", 0));
    }

    @Test
    public void tomorrowsPageIsDrawnKeptAndTodaysComesBack() throws IOException {
        List<String> lines = asset("horoscopeen.txt");
        storeToday(today());
        HoroscopeActivity activity = open();
        String todays = shown(activity);
        View todayButton = activity.findViewById(R.id.btn1);
        View tomorrowButton = activity.findViewById(R.id.btn2);

        tomorrowButton.performClick();
        // The first tap on the tomorrow button stores today's day plus one as that page's date.
        assertEquals(today() + 1, prefs().getInt("tomorrowdate", 0));
        String tomorrows = shown(activity);
        assertEquals(lines(lines, "tomorrow"), tomorrows);
        assertEquals(R.drawable.bottomselected, background(tomorrowButton));
        assertEquals(R.drawable.bottomunselected, background(todayButton));
        tomorrowButton.performClick();
        // A second tap has to show the same lines, so tomorrow's choice is kept, not drawn again.
        assertEquals(tomorrows, shown(activity));

        todayButton.performClick();
        // Going back to today restores the lines shown before, and the two buttons swap their
        // backgrounds.
        assertEquals(todays, shown(activity));
        assertEquals(R.drawable.bottomselected, background(todayButton));
        assertEquals(R.drawable.bottomunselected, background(tomorrowButton));
    }

    @Test
    public void everyLineOfTheLanguagesAssetCanBeDrawn() throws IOException {
        for (String language : new String[] {"en", "ru"}) {
            // Changing the locale qualifier makes the next activity pick that language's asset.
            RuntimeEnvironment.setQualifiers(language);
            HoroscopeActivity activity = open();
            Set<String> drawn = new HashSet<>();
            // 300 draws of three lines each give 900 picks, which are expected to reach every line
            // of the asset.
            for (int i = 0; i < 300; i++) {
                activity.generatepage1();
                drawn.addAll(Arrays.asList(shown(activity).split("<br>")));
            }
            // Set equality checks both ways: no drawn line lies outside the asset, and no asset
            // line is missed; "ru" maps to horoscope.txt and "en" to horoscopeen.txt.
            assertEquals(new HashSet<>(asset(language.equals("ru") ? "horoscope.txt" : "horoscopeen.txt")), drawn);
        }
    }
}
