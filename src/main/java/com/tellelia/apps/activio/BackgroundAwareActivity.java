/*
 * Pauses start the application's background timer and resumes cancel it, so switching between
 * activities extending this class within its delay isn't treated as leaving the app.
 */
package com.tellelia.apps.activio;

import android.support.v4.app.FragmentActivity;

public class BackgroundAwareActivity extends FragmentActivity {


    protected void onResume() {
        super.onResume();

        ActivioApplication myApp = ((ActivioApplication)this.getApplication());

        myApp.stopActivityTransitionTimer();
    }

    protected void onPause() {
        super.onPause();

        ActivioApplication myApp = ((ActivioApplication)this.getApplication());

        myApp.startActivityTransitionTimer();
    }
}
