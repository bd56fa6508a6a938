package com.tellelia.apps.activio;

import android.app.Fragment;

/**
 * Lists the trainings to compare with the source item the application holds
 * (ActCompareTranningHistoryFragment).
 */
public class ActCompareTranningHistoryActivity extends ActTranningHistoryActivity {

    @Override
    protected String getBarTitle() {
        return "Compare Training";
    }

    @Override
    protected Fragment newFragment() {
        return new ActCompareTranningHistoryFragment();
    }
}
