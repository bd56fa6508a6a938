package com.tellelia.apps.activio;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Class profiles: the standard plans (ActTranningBasicFragment) and the custom group
 * (ActTranningCustomFragment), switched with the "Basic" / "Custom" items in the action bar.
 * Always ends with RESULT_OK, so the main screen re-reads the workout time of a chosen plan.
 */
public class ActTranningActivity extends ActTranningHistoryActivity {
    private static final int MENU_BASIC = 1;
    private static final int MENU_CUSTOM = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
    }

    @Override
    protected String getBarTitle() {
        return "Class Profiles";
    }

    @Override
    protected Fragment newFragment() {
        return new ActTranningBasicFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_BASIC, Menu.NONE, "Basic").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_CUSTOM, Menu.NONE, "Custom").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_BASIC:
                showFragment(new ActTranningBasicFragment());
                return true;
            case MENU_CUSTOM:
                showFragment(new ActTranningCustomFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
