package com.tellelia.apps.activio.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows startCount, startCount - 1, ... 1 in a TextView, one number a second, each fading out,
 * then tells the listener the countdown has ended.
 */
public class CountDownAnimation {

    /**
     * Called once, after the last number has been shown for its second.
     */
    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }

    private final TextView textView;
    private final int startCount;
    private int currentCount;
    private CountDownListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (currentCount > 0) {
                textView.setText(String.valueOf(currentCount--));
                Animation fade = new AlphaAnimation(1f, 0f);
                fade.setDuration(1000);
                textView.startAnimation(fade);
                handler.postDelayed(this, 1000);
            } else {
                textView.setText("");
                if (listener != null) listener.onCountDownEnd(CountDownAnimation.this);
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        this.textView = textView;
        this.startCount = startCount;
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        currentCount = startCount;
        handler.removeCallbacks(countDown);
        handler.post(countDown);
    }
}
