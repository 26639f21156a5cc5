/*
 * Runs the main screen. It plays a background video chosen by locale language and offers a play
 * button that waits a random 0.5 to 5 seconds, then plays one of twenty outro videos and types the
 * matching description onto that same button. The screen also has a mute toggle and a popup menu
 * that opens the other activities. State is shared through fields: rangeclick marks that a result
 * is showing so btn_click can hide it, indexvideo ties the outro to its description, and mText
 * with mIndex drive the typing Runnable posted on mHandler. onResume resets the button and
 * restarts the background video, which replaces any outro when the screen comes back.
 */
package com.rendarel.sorceress;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity

{

    public Uri uri2;
    /**
     * rangeclick is true from a play click until btn_click hides the result; flagsound is true
     * while sound is on.
     */
    public Boolean rangeclick=false,flagsound=true;
    public String urifone;
    Button buttonPlayVideo2;
    /**
     * Milliseconds between typed characters; btn_play_click lowers it to 80 before typing.
     */
    private long mDelay = 500;
    private CharSequence mText;
    /**
     * indexvideo is the outro position drawn in onFinish and is reused to pick the description
     * with the same position.
     */
    public int stopPosition,indexvideo;
    private int mIndex;
    AudioManager mAudioManager;
    public ImageButton imgbtn;
    public VideoView videoView1;
    /**
     * Created during construction on the main thread, so posted Runnables run there and may touch
     * views.
     */
    private Handler mHandler = new Handler();
    public Uri fone;
    public String sLocale;
    public SharedPreferences prefs;
    public  static  int countinlineadss;
    protected boolean isShowAlert = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide(); // hide the title bar
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //portrait orientation

        //show advertisement
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.bringToFront();

        // Compared with "русский" to choose between the Russian and the other video sets.
        sLocale = Locale.getDefault().getDisplayLanguage();
        //find buttons
        imgbtn = findViewById(R.id.imageButton2);
        imgbtn.setVisibility(View.VISIBLE);
        ImageButton imgbtn2 = findViewById(R.id.btnopenmenu);
        imgbtn2.setVisibility(View.VISIBLE);
        imgbtn.bringToFront();
        imgbtn2.bringToFront();
        buttonPlayVideo2 = findViewById(R.id.button1);
        getWindow().setFormat(PixelFormat.UNKNOWN);
        videoView1 = findViewById(R.id.videoView1);

        //Video start
        if (sLocale.equalsIgnoreCase("русский"))
            urifone = "android.resource://com.rendarel.sorceress/"+R.raw.b;
        else
            urifone = "android.resource://com.rendarel.sorceress/"+R.raw.e; //Background video one
        fone = Uri.parse(urifone);

        videoView1.setVideoURI(fone);
        videoView1.start();

    }

    /**
     * Acts only while a result is showing: it shows a toast, hides the description views and
     * clears rangeclick, so a second click does nothing.
     */
    public void btn_click(View v)
    {
        if (rangeclick)
        {
            Toast.makeText(this, R.string.range_question, Toast.LENGTH_SHORT).show();
            //animation hide
            TextView textView = findViewById(R.id.textView);
            LinearLayout linlay = findViewById(R.id.lin_lay_id);
            textView.setVisibility(View.INVISIBLE);
            linlay.setVisibility(View.INVISIBLE);
            rangeclick=false;
        }

    }

    /**
     * Records the playback position before pausing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView1 != null) {
            stopPosition = videoView1.getCurrentPosition();
            videoView1.pause();
        }
    }


    /**
     * Also runs right after onCreate, so at launch the background video is set and started twice.
     * After returning from another screen it restores the button text and replaces any outro with
     * the background video.
     */
    @Override
    public void onResume() {

            buttonPlayVideo2 = findViewById(R.id.button1);
            buttonPlayVideo2.setText(R.string.reset_video);

            if (videoView1 != null) {

                if (sLocale.equalsIgnoreCase("русский"))
                    urifone = "android.resource://com.rendarel.sorceress/"+R.raw.b;
                else
                    urifone = "android.resource://com.rendarel.sorceress/"+R.raw.e; //Background video one
                fone = Uri.parse(urifone);
                videoView1.setVideoURI(fone);
                videoView1.start();
            }
            super.onResume();
    }


    /**
     * Works on the device-wide music stream, not only this app's sound, and flips flagsound after
     * each change.
     */
    public void mute_click(View V)
    {
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        imgbtn = findViewById(R.id.imageButton2);
        if (flagsound) {
            imgbtn.setImageResource(R.drawable.ic_volume_off_small);
            // Flags 0 change the volume without showing system UI. Unmuting sets the fixed index
            // 8, not the level that was set before muting.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
        else {
            imgbtn.setImageResource(R.drawable.ic_volume_small);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        }
        flagsound=!flagsound;

    }

    /**
     * Builds the popup on each click; each handled item opens one activity and returns true, and
     * other ids return false.
     */
    public void openmenu_click(View v)
    {

        PopupMenu popup = new PopupMenu(MainActivity.this, v);
        popup.inflate(R.menu.popupmenu);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.menu1:
                        Intent HoroscopeActivity = new Intent(MainActivity.this, HoroscopeActivity.class);
                        startActivity(HoroscopeActivity);
                        return true;

                    case R.id.menu2:
                        Intent FortunetellingActivity = new Intent(MainActivity.this, FortunetellingActivity.class);
                        startActivity(FortunetellingActivity);
                        return true;

                    case R.id.menu3:
                        Intent BluecatActivity = new Intent(MainActivity.this, BluecatActivity.class);
                        startActivity(BluecatActivity);
                        return true;

                    case R.id.menu4:
                        Intent HealingActivity = new Intent(MainActivity.this, HealingActivity.class);
                        startActivity(HealingActivity);
                        return true;

                    case R.id.menu5:
                        Intent TaroActivity = new Intent(MainActivity.this, TaroActivity.class);
                        startActivity(TaroActivity);
                        return true;

                    case R.id.menu6:
                    Intent DonateActivity = new Intent(MainActivity.this, DonateActivity.class);
                    startActivity(DonateActivity);
                    return true;

                        default:
                            return false;
                    }
                }
            });

        //menu drawables
        try {
            // Reaches the PopupMenu's private helper by reflection to force menu icons to show. If
            // any lookup or call throws, the catch still shows the menu, just without forced
            // icons.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            popup.show();
            return;
        }

        popup.show();

    }



    /**
     * Clears the button and disables it, cancels any typing already in progress so two runs never
     * interleave, then schedules the first character after mDelay.
     */
    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
        buttonPlayVideo2.setEnabled(false);
        buttonPlayVideo2.setText("");
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }

    /**
     * Shows the prefix of length mIndex, then increments it, and reposts while mIndex is at most
     * the text length. For "abc" the runs show "", "a", "ab", "abc", so there are length plus one
     * runs.
     */
    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            buttonPlayVideo2.setText(mText.subSequence(0, mIndex++));
            if(mIndex <= mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };

    /**
     * rangeclick is set at once, so btn_click can hide the result even before the countdown ends.
     */
    public void btn_play_click(View v)
    {
        rangeclick=true;
        //generate 500-5000ms
        Random r = new Random();
        // nextInt(4500) gives 0 to 4499, so the wait is 500 to 4999 ms.
        int i1 = r.nextInt(4500) + 500;

        // Ticks every 10 ms; each tick keeps the button disabled and the description views hidden.
        new CountDownTimer(i1, 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                buttonPlayVideo2.setEnabled(false);


                //animation hide
                TextView textView = findViewById(R.id.textView);
                LinearLayout linlay = findViewById(R.id.lin_lay_id);
                textView.setVisibility(View.INVISIBLE);
                linlay.setVisibility(View.INVISIBLE);

                // Shows the please_wait text, then the remaining milliseconds, then a literal
                // "000"; with 1234 ms left the number reads 1234000.
                buttonPlayVideo2.setText(getString(R.string.please_wait)+millisUntilFinished+"000");
            }

            @Override
            public void onFinish() {

                //clear button background and text
                buttonPlayVideo2.setBackgroundColor(Color.TRANSPARENT);
                buttonPlayVideo2.setText("");
                //arrays of descriptions
                final int[] descriptions = new int[] {
                        R.string.t1,R.string.t2,R.string.t3,R.string.t4,R.string.t5,R.string.t6,R.string.t7,R.string.t8,R.string.t9,R.string.t10,R.string.t11,R.string.t12,R.string.t13,R.string.t14,R.string.t15,R.string.t16,R.string.t17,R.string.t18,R.string.t19,R.string.t20
                };
                if (sLocale.equalsIgnoreCase("русский")) { //language check
                    //array of outro files
                    final int[] outros = new int[]{
                            R.raw.s1, R.raw.s2, R.raw.s3, R.raw.s4, R.raw.s5, R.raw.s6, R.raw.s7, R.raw.s8, R.raw.s9, R.raw.s10, R.raw.s11, R.raw.s12, R.raw.s13, R.raw.s14, R.raw.s15, R.raw.s16, R.raw.s17, R.raw.s18, R.raw.s19, R.raw.s20
                    };
                    //set random outro file
                    indexvideo = new Random().nextInt(outros.length);
                    String urioutro = "android.resource://com.rendarel.sorceress/" + outros[indexvideo];
                    uri2 = Uri.parse(urioutro);
                    if (uri2 != null) {
                        videoView1.setVideoURI(uri2);
                    }
                } else {
                    final int[] outros = new int[]{
                            R.raw.e1, R.raw.e2, R.raw.e3, R.raw.e4, R.raw.e5, R.raw.e6, R.raw.e7, R.raw.e8, R.raw.e9, R.raw.e10, R.raw.e11, R.raw.e12, R.raw.e13, R.raw.e14, R.raw.e15, R.raw.e16, R.raw.e17, R.raw.e18, R.raw.e19, R.raw.e20
                    };
                    //set random outro file
                    indexvideo = new Random().nextInt(outros.length);
                    String urioutro = "android.resource://com.rendarel.sorceress/" + outros[indexvideo];
                    uri2 = Uri.parse(urioutro);
                    if (uri2 != null) {
                        videoView1.setVideoURI(uri2);
                    }
                }
                // Taken after the branch so it uses the index drawn in whichever language set ran.
                String str = getString(descriptions[indexvideo]);

                //run outro video
                videoView1.start();
                //show animation
                TextView textView = findViewById(R.id.textView);
                LinearLayout linlay = findViewById(R.id.lin_lay_id);
                textView.setVisibility(View.VISIBLE);
                linlay.setVisibility(View.VISIBLE);

                //type the description out character by character
                setCharacterDelay(80);
                animateText(str);


                //enable button after 2s
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonPlayVideo2.setEnabled(true);
                    }
                }, 2000);
            }
        }.start();
    }

    }
