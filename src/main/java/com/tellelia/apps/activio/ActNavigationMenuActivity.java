/*
 * Shows a side navigation menu that slides in when opened and slides back before it closes or
 * launches another screen. On creation the menu layout moves right by 159 dp over 450 ms. A button
 * tap slides it back and starts the chosen activity for a result 440 ms later, and a release after
 * a touch that began right of the 159 dp edge slides it back and finishes. Results from launched
 * screens decide how the menu itself ends.
 */
package com.tellelia.apps.activio;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellelia.apps.activio.utils.Constants;

public class ActNavigationMenuActivity extends BackgroundAwareActivity {
  /**
   * x1 is where the last touch went down; density converts the 159 dp offset to pixels, for
   * example 159 × 2.0 = 318 px.
   */
  float x1, density;
  ImageView iv_x;
  LinearLayout navMenuScreen;
  private boolean closing = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.navigation_menu_layout);
    navMenuScreen = (LinearLayout) findViewById(R.id.navigationMenu);
    density = getResources().getDisplayMetrics().density;
    navigationButtonsInitialize();
    navigationMenu(true);
  }

  /**
   * Opening moves the layout from 0 to 159 dp along X; closing moves it back to 0.
   */
  void navigationMenu(Boolean open) {
    ObjectAnimator layoutAnimator;

    if (open) {
      layoutAnimator = ObjectAnimator.ofFloat(navMenuScreen, "translationX",
          0f, (int) (159 * density));
    } else {
      layoutAnimator = ObjectAnimator.ofFloat(navMenuScreen, "translationX",
          (int) (159 * density), 0f);
    }
    // 450 ms slide. The delayed finish and launch below use 440 ms, so they land just before the
    // slide ends.
    layoutAnimator.setDuration(450);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        layoutAnimator.start();
      }
    });
  }

  private void navigationButtonsInitialize() {
    final Intent intentSettings = new Intent(this, ActSettingsActivity.class);
    final Intent intentLogin = new Intent(this, ActLoginActivity.class);
    final Intent intentTranning = new Intent(this, ActTranningActivity.class);
    final Intent intentSummary = new Intent(this, ActTrainingSummaryDetailsActivity.class);
    // Login uses request code 0 and settings and training their own codes, though onActivityResult
    // treats every code alike.
    Button login = (Button) findViewById(R.id.login_button);
    login.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeNavigationMenuAndStartActivity(intentLogin, 0, login.getText().toString());
      }
    });
    View.OnClickListener settingsClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeNavigationMenuAndStartActivity(intentSettings, Constants.REQUEST_CODE_SETINGS, null);
      }
    };
    Button settings = (Button) findViewById(R.id.settings_button);
    settings.setOnClickListener(settingsClickListener);

    View.OnClickListener tranningClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeNavigationMenuAndStartActivity(intentTranning, Constants.REQUEST_CODE_TRANIN_PLAN, null);
      }
    };
    Button traininng = (Button) findViewById(R.id.tranning_button);
    traininng.setOnClickListener(tranningClickListener);
  }

  private void exit() {
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ActNavigationMenuActivity.this, R.style.Theme_Example));
    builder.setTitle(getString(R.string.exit_dialog_title));
    builder.setMessage(getString(R.string.exit_dialog_message));
    // The negative button carries the yes label and ends the app: the task goes to the back, the
    // process is killed, then System.exit runs.
    builder.setNegativeButton(getString(R.string.exit_dialog_yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
      }
    });
    builder.setPositiveButton(getString(R.string.exit_dialog_no), null);
    builder.create();
  }

  @Override
  public boolean onTouchEvent(MotionEvent touchevent) {
    switch (touchevent.getAction()) {
      // when user first touches the screen we get the x coordinate
      case MotionEvent.ACTION_DOWN: {
        x1 = touchevent.getX();
        break;
      }
      case MotionEvent.ACTION_UP: {
        // Only the down position is tested, so a touch that starts right of the menu's edge closes
        // it wherever it ends; once closing is set, later taps start no second close.
        if (x1 > 159 * density) {
          if (!closing) {
            closeNavigationMenu();
          }
        }
        break;
      }
    }
    return false;
  }

  /**
   * The slide-back animation starts before the delayed launch, so the menu is seen closing first.
   * The menu finishes when the child returns, in onActivityResult, so that the result comes back.
   */
  void closeNavigationMenuAndStartActivity(final Intent intent, final int code, String text) {
    navigationMenu(false);
    closing = true;
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        startActivityForResult(intent, code);
      }
    }, 440);
  }

  /**
   * Slides the menu back and finishes 440 ms later without setting a result.
   */
  void closeNavigationMenu() {
    closing = true;
    navigationMenu(false);
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        finish();

      }
    }, 440);
  }

  private void close() {
    // A back press and any successful child result both end here with RESULT_OK.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void onBackPressed() {
    close();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any child returning RESULT_OK closes this menu with RESULT_OK as well, passing the result on
    // to its caller. Any other result closes it without one.
    if (resultCode == RESULT_OK) {
      close();
    } else {
      finish();
    }
  }
}
