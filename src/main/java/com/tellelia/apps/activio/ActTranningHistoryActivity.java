package com.tellelia.apps.activio;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelia.apps.activio.ui.FontsSetup;

/**
 * Shows the training history list (ActTranningHistoryFragment) under the app's action bar with a
 * title and a back button. The other fragment hosts extend it and name their own fragment and
 * title.
 */
public class ActTranningHistoryActivity extends BackgroundAwareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_history_activity_layout);

        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.action_bar_template_right, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.TitleId);
        mTitleTextView.setText(getBarTitle());
        new FontsSetup(getApplicationContext()).setFontRegular(mTitleTextView);
        ImageView imageButton = (ImageView) mCustomView.findViewById(R.id.back_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        // After a re-creation the fragment manager restores the fragment shown before.
        if (savedInstanceState == null) {
            showFragment(newFragment());
        }
    }

    /** The title in the action bar; each host that extends this one names its own. */
    protected String getBarTitle() {
        return "Training History";
    }

    /** The fragment shown first in contentFrame; each host that extends this one names its own. */
    protected Fragment newFragment() {
        return new ActTranningHistoryFragment();
    }

    protected void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
    }
}
