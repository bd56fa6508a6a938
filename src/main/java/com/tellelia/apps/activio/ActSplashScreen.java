package com.tellelia.apps.activio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.model.ClassProfileGroup;

/**
 * Shows the splash layout for SPLASH_TIME_OUT ms, starts a standard group download if needed, then
 * opens the main activity.
 */
public class ActSplashScreen extends BackgroundAwareActivity{

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 2000;
    private static final String TAG = "SplashScreen";

    /**
     * 1000 * 60 * 60 * 48 = 172,800,000 ms (48 hours). This is below the int limit, so the
     * multiplication does not overflow.
     */
    private static long PERIOD_FOR_STANDARD_GROUP_DOWNLOAD = 1000 * 60 * 60 * 48;
    private static String STANDARD_GROUP_PREFS = "STANDARD_GROUP_PREFS";
    private static String STANDARD_GROUP_DOWNLOAD_DATE = "STANDARD_GROUP_DOWNLOAD_DATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The context is set before any download task below is started.
        HTTPHelper.setContext(getApplicationContext());

        // Check if Standard Group is already downloaded
        ClassProfileGroup standardGroup = DataCache.getStandardClassProfileGroup(this);

        // The first download does not record a date. On a later launch the missing date reads as
        // 0, which triggers another download at once.
        if (standardGroup == null) {
            // Download standard group
            new HTTPHelper.DownloadVTProfileTask().execute("STANDARD", null);
        } else {
            // Check data to see if needs to download again
            SharedPreferences prefs = getSharedPreferences(STANDARD_GROUP_PREFS, MODE_PRIVATE);
            long dateDownloaded = prefs.getLong(STANDARD_GROUP_DOWNLOAD_DATE, 0);
            // The date is saved right after the task starts, without waiting for its result. A
            // failed download therefore still waits another 48 hours.
            long currentDate = System.currentTimeMillis();

            // If period exceeds 48 hours then new data needs to be downloaded
            if( currentDate > (PERIOD_FOR_STANDARD_GROUP_DOWNLOAD + dateDownloaded) ) {
                // Download again
                new HTTPHelper.DownloadVTProfileTask().execute("STANDARD", null);
                // Set new date for data download
                getSharedPreferences(STANDARD_GROUP_PREFS, MODE_PRIVATE).edit().putLong(STANDARD_GROUP_DOWNLOAD_DATE, currentDate).commit();
            }
        }

        // The main activity opens after the fixed delay, whether or not the download has finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(ActSplashScreen.this, ActMainActivity.class);
                // finish() removes the splash screen, so back from the main activity does not
                // return here.
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);

    }


}
