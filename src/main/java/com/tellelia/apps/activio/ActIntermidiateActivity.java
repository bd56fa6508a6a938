/*
 * Shows a menu screen with the device's model name and serial address, the app version, and
 * buttons that open settings, login or training. Each button and its label share one click
 * listener, so either opens the same screen. Settings and training are opened for a result, and
 * any RESULT_OK coming back closes this screen with RESULT_OK, as the back button also does; login
 * opens without a result and finishes this screen at once.
 */
package com.tellelia.apps.activio;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelia.apps.activio.utils.Constants;

public class ActIntermidiateActivity extends BackgroundAwareActivity {


    Button settings;
    TextView settingsText;

    Button login;
    ImageView loginText;

    TextView traininngText;
    Button traininng;

    TextView model_number_value;
    TextView serial_number_value;
    TextView app_version_value;
    Button close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intermidiate_activity_layout);
        initialize();
    }

    /**
     * Any request code counts: a RESULT_OK from settings or training closes this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            close();
        }
    }

    private void initialize() {
        View.OnClickListener settingsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsActivity();
            }
        };


        settingsText = (TextView) findViewById(R.id.settings_text);

        model_number_value = (TextView) findViewById(R.id.model_number_value);
        serial_number_value = (TextView) findViewById(R.id.serial_number_value);
        app_version_value = (TextView) findViewById(R.id.app_version_value);

        app_version_value.setText("Serial number");


        // The model and serial rows show the name and address of the device data held by the
        // application.
        ActivioApplication app = (ActivioApplication) getApplication();
        model_number_value.setText(app.getDeviceData().getName());
        serial_number_value.setText(app.getDeviceData().getAddress());

        PackageInfo pInfo = null;
        try {
            // Reads the version of this app's own package, found by its package name.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        // The version name replaces the text set just above.
        app_version_value.setText(version);


        // The label and the button get the same listener, so both open settings.
        settingsText.setOnClickListener(settingsClickListener);

        settings = (Button) findViewById(R.id.settings_button);
        settings.setOnClickListener(settingsClickListener);

        View.OnClickListener loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen is opened without a result, and this screen finishes at once,
                // so nothing is returned to its caller.
                openLoginActivity();
                finish();
            }
        };

        loginText = (ImageView) findViewById(R.id.login_text);
        loginText.setOnClickListener(loginClickListener);
        login = (Button) findViewById(R.id.login_button);
        login.setOnClickListener(loginClickListener);

        View.OnClickListener tranningClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrainingActivity();
            }
        };


        traininngText = (TextView) findViewById(R.id.tranning_text);
        traininngText.setOnClickListener(tranningClickListener);
        traininng = (Button) findViewById(R.id.tranning_button);
        traininng.setOnClickListener(tranningClickListener);

    }

    private void openSettingsActivity() {
        Intent intent = new Intent(this, ActSettingsActivity.class);
        // Opened for a result so that onActivityResult can close this screen when settings returns
        // RESULT_OK.
        startActivityForResult(intent, Constants.REQUEST_CODE_SETINGS);
    }

    private void close() {
        // Reports RESULT_OK to whichever activity started this one, then finishes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back gives the caller the same RESULT_OK as a finished settings or training screen.
        close();
    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, ActLoginActivity.class);
        // The second argument is an options bundle; null means default options.
        startActivity(intent, null);
    }

    private void openTrainingActivity() {
        Intent intent = new Intent(this, ActTranningActivity.class);
        // Opened for a result so that a RESULT_OK from training closes this screen as well.
        startActivityForResult(intent, Constants.REQUEST_CODE_TRANIN_PLAN);

    }

}
