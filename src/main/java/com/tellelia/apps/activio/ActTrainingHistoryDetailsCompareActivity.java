package com.tellelia.apps.activio;

import android.app.Fragment;

/**
 * Shows the source and destination trainings the application holds side by side
 * (ActTrainingHistoryDetailsCompareFragment).
 */
public class ActTrainingHistoryDetailsCompareActivity extends ActTranningHistoryActivity {

    @Override
    protected String getBarTitle() {
        return "Training Comparison";
    }

    @Override
    protected Fragment newFragment() {
        return new ActTrainingHistoryDetailsCompareFragment();
    }
}
