package com.tellelia.apps.activio;

import android.app.Fragment;

/**
 * Shows one training of the history list in ActTrainingHistoryDetailsFragment. The extras, the
 * share / compare / delete menu and its result are those of ActTrainingSummaryDetailsActivity.
 */
public class ActTrainingHistoryDetailsActivity extends ActTrainingSummaryDetailsActivity {

    @Override
    protected String getBarTitle() {
        return "Training Details";
    }

    @Override
    protected Fragment newFragment() {
        return new ActTrainingHistoryDetailsFragment();
    }
}
