/*
 * Shows a lock screen that only a rightward swipe can dismiss. A touch shows the lockScreen
 * overlay and stops a 5-second timer. Dragging right moves the overlay with the finger, and on
 * release a swipe longer than half the screen width finishes the activity and calls
 * ActMainActivity.DisableLockButton; a shorter one slides the overlay back. The timer restarts on
 * release or cancel and hides the overlay when it runs out, and back presses are ignored.
 */
package com.tellelia.apps.activio;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActLockScreenActivity extends BackgroundAwareActivity {
    RelativeLayout lockScreen;
    /**
     * x1 holds where the touch went down, x2 the latest or final x of the same gesture.
     */
    float x1, x2, y1, y2;
    int screenWidth;
    CountDownTimer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_activity_layout);

        lockScreen = (RelativeLayout) findViewById(R.id.lockScreen);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The display width in pixels sets the unlock distance in onTouchEvent.
        screenWidth = size.x;

        lockScreen.setVisibility(View.INVISIBLE);
        // Runs 5000 ms with ignored 1000 ms ticks; when it ends the overlay is hidden, and it
        // starts at once even though the overlay starts hidden.
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.lockScreen);
                layout.setVisibility(View.INVISIBLE);
            }
        }.start();
        TextView swipeImage = (TextView) findViewById(R.id.swpieImage);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.lockScreen);

        // With a 1080-pixel-wide screen a swipe must go more than 540 pixels.
        int minimalMovement = screenWidth / 2;

        switch (touchevent.getAction()) {

            // when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN: {
                // The overlay is shown and the timer stopped, so it cannot hide while the finger
                // is down.
                x1 = touchevent.getX();
                lockScreen.setVisibility(View.VISIBLE);

                timer.cancel();
                break;
            }

            case MotionEvent.ACTION_UP: {

                x2 = touchevent.getX();
                // The cast drops the fraction of the distance in pixels.
                int movingDistance = (int) (x2 - x1);

                // With width 1080 and a touch down at 100, release at 700 gives 600, over 540, and
                // unlocks; release at 500 gives 400 and the overlay slides back from 400 to 0 over
                // 350 ms.
                if (x2 > x1 && movingDistance > minimalMovement) {
                    layout.setTranslationX(screenWidth);
                    finish();
                    ActMainActivity.DisableLockButton();

                } else if (x2 > x1) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(
                            layout, "translationX", movingDistance, 0);
                    animator.setDuration(350);
                    animator.start();
                }

                // Restarted on every release, so the overlay hides 5 seconds after the finger
                // lifts.
                timer.start();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                x2 = touchevent.getX();
                // Only a rightward drag moves the overlay; moving left of the start snaps it back
                // to 0.
                if (x1 < x2) {
                    layout.setTranslationX(x2 - x1);

                } else {
                    layout.setTranslationX(0);
                }
                break;
            }

            // A gesture the system cancels brings no ACTION_UP: the overlay slides back and hides
            // as it does after one.
            case MotionEvent.ACTION_CANCEL: {
                layout.setTranslationX(0);
                timer.start();
                break;
            }
        }

        // The event is reported as not consumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from running after the activity is gone.
        timer.cancel();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once stopped, the timer starts again only at the next release or cancelled gesture.
        timer.cancel();
    }

    /**
     * Left empty so back does nothing and only the swipe can leave this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
