/*
 * Plays a countdown animation in a text view, starting from the value stored in DataCache, then
 * returns RESULT_OK and closes itself when the animation ends; as a BackgroundAwareActivity it
 * also drives the background timer.
 */
package com.tellelia.apps.activio;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.utils.CountDownAnimation;

public class CountDownActivity extends BackgroundAwareActivity {

    private CountDownAnimation countDownAnimation;
    private TextView countDownText;
    private int timer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_count_down);

        this.timer = DataCache.getCountdownTimer(this);

        countDownText = (TextView) findViewById(R.id.countdown);

        countDownAnimation = new CountDownAnimation(countDownText, timer);

        countDownAnimation.setCountDownListener(new CountDownAnimation.CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownAnimation animation) {
                // The result is set before finish so it is delivered to the activity that started
                // this one.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        countDownAnimation.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
