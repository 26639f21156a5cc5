/*
 * Robolectric tests for MainActivity's home screen. They cover the launch state, the play button
 * flow, a tap on the panel asking for a new question, the mute toggle, pause and resume, and the
 * popup menu that opens six screens. In the play flow a random wait runs, then a language-specific
 * outro video plays and its description is typed into the button. Delays run on simulated time:
 * idle() advances the main looper, so waits are counted in looper milliseconds. The playing video
 * is identified by turning the URI set on the VideoView back into a raw resource entry name.
 */
package com.rendarel.sorceress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A video URI is this prefix followed by the numeric raw resource id, for example RES +
     * R.raw.e.
     */
    private static final String RES = "android.resource://com.rendarel.sorceress/";

    private static void idle(long millis) {
        // Advances the main looper's clock and runs every task that falls due, which is what fires
        // the activity's delayed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String videoName(MainActivity activity) {
        String uri = shadowOf((VideoView) activity.findViewById(R.id.videoView1)).getVideoURIString();
        // The last URI segment is the resource id, so RES + R.raw.e yields the entry name "e".
        return activity.getResources().getResourceEntryName(Integer.parseInt(Uri.parse(uri).getLastPathSegment()));
    }

    /** Waits out the random wait after a tap on play; returns the ms waited until the outro was set. */
    private static int waitForOutro(MainActivity activity) {
        int waited = 0;
        // "[be]" matches only the one-letter background names, so an outro such as "e7" or "s20"
        // ends the loop; polling in 10 ms steps makes the result a multiple of 10.
        while (videoName(activity).matches("[be]")) {
            idle(10);
            waited += 10;
        }
        return waited;
    }

    @Test
    public void launcherStartsHomeScreenWithBackgroundVideoOfDeviceLanguage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the manifest's launcher intent, so the test also checks that
        // the launcher entry is MainActivity or a subclass of it.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch).setup().get();

        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButton2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnopenmenu).getVisibility());
        VideoView video = activity.findViewById(R.id.videoView1);
        // Under the default locale the background video is raw "e", and it is started.
        assertEquals(RES + R.raw.e, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        RuntimeEnvironment.setQualifiers("ru");
        // Under the "ru" qualifier the background becomes "b".
        assertEquals("b", videoName(launch()));
    }

    @Test
    public void playShowsOutroOfDeviceLanguageAndTypesItsDescription() {
        for (String language : new String[] {"en", "ru"}) {
            RuntimeEnvironment.setQualifiers(language);
            MainActivity activity = launch();
            Button button = activity.findViewById(R.id.button1);
            VideoView video = activity.findViewById(R.id.videoView1);
            button.performClick();
            // After 100 ms the button is disabled, shows the please-wait text and the panel is
            // hidden.
            idle(100);
            assertFalse(button.isEnabled());
            assertTrue(button.getText().toString().startsWith(activity.getString(R.string.please_wait)));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.lin_lay_id).getVisibility());

            // The 100 ms already idled is added to the polled time, so the total counts from the
            // tap.
            int waited = 100 + waitForOutro(activity);
            assertTrue(waited >= 500 && waited <= 5000);
            String outro = videoName(activity);
            // The name must be "s" for Russian or "e" otherwise, followed by 1 to 20: "e7" passes,
            // while "e0" and "e21" fail.
            assertTrue(outro, outro.matches((language.equals("ru") ? "s" : "e") + "([1-9]|1[0-9]|20)"));
            assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.textView).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_lay_id).getVisibility());

            // The button stays disabled 1950 ms after the outro is set and is enabled again by
            // 2050 ms.
            idle(1950);
            assertFalse(button.isEnabled());
            idle(100);
            assertTrue(button.isEnabled());
            idle(3000);
            int description = activity.getResources().getIdentifier(
                    "t" + outro.substring(1), "string", activity.getPackageName());
            assertEquals(activity.getString(description), button.getText().toString());
        }
    }

    @Test
    public void tapAfterPlayAsksOnceForNewQuestion() {
        MainActivity activity = launch();
        View panel = activity.findViewById(R.id.lin_lay_id);
        panel.performClick();
        // Before play, a tap on the panel shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.button1).performClick();
        waitForOutro(activity);
        panel.performClick();
        // After the outro, one tap shows range_question and hides both the panel and the text.
        assertEquals(activity.getString(R.string.range_question), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView).getVisibility());
        panel.performClick();
        // A second tap adds no toast, so the question is asked once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void muteButtonTogglesMusicVolumeAndIcon() {
        MainActivity activity = launch();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ImageButton mute = activity.findViewById(R.id.imageButton2);
        mute.performClick();
        // The first tap sets the music stream to 0 and switches to the volume-off icon.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_off_small, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        // The second tap sets the music stream to 8, not back to whatever level was there before.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_small, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pauseStopsVideoAndResumeRestartsBackground() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        VideoView video = activity.findViewById(R.id.videoView1);
        activity.findViewById(R.id.button1).performClick();
        waitForOutro(activity);
        // Waiting 5 s lets the delayed button re-enable and the typing finish before the pause.
        idle(5000);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        controller.resume();
        // On resume the button shows reset_video and the background "e" video starts again.
        assertEquals(activity.getString(R.string.reset_video), ((Button) activity.findViewById(R.id.button1)).getText().toString());
        assertEquals(RES + R.raw.e, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void menuShowsSixItemsWithIconsAndOpensEachScreen() throws Exception {
        MainActivity activity = launch();
        // The two arrays are parallel and follow the menu's item order.
        Class<?>[] screens = {HoroscopeActivity.class, FortunetellingActivity.class, BluecatActivity.class,
                HealingActivity.class, TaroActivity.class, DonateActivity.class};
        int[] titles = {R.string.horoscope, R.string.fortunetelling, R.string.bluecat,
                R.string.healing, R.string.taro, R.string.donate};
        for (int i = 0; i < screens.length; i++) {
            activity.findViewById(R.id.btnopenmenu).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ListView list = (ListView) popup.getContentView();
            assertEquals(6, list.getAdapter().getCount());
            // getForceShowIcon is called by reflection on whatever adapter class the popup uses,
            // and it must return true.
            assertEquals(true, list.getAdapter().getClass().getMethod("getForceShowIcon").invoke(list.getAdapter()));
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            assertTrue(item.getIcon() != null);
            assertEquals(activity.getString(titles[i]), item.getTitle().toString());

            // Clicking position i has to start the i-th screen; the started intent is read from
            // the shadow.
            list.performItemClick(null, i, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The Horoscope and Taro screens (positions 0 and 4) are left out of the title check;
            // every other screen is built from the started intent and its R.id.title must equal
            // the menu title.
            if (i != 0 && i != 4) {
                TextView title = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started)
                        .setup().get().findViewById(R.id.title);
                assertEquals(activity.getString(titles[i]), title.getText().toString());
            }
        }
    }
}
