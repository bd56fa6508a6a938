/*
 * Builds, without starting it, a rotation animator for an ImageView that turns it between two
 * angles over the given duration after a 100 ms start delay, reporting each frame to the supplied
 * listener.
 */
package com.tellelia.apps.activio.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.ImageView;

public class CustomAnimationUtils {

    public static ValueAnimator createRotateAnim(float fromDegress, float toDegress, int duretion, ImageView imageView, ValueAnimator.AnimatorUpdateListener updateListener){
        ValueAnimator mRotateAnimation = null;
        if (mRotateAnimation == null) {
            mRotateAnimation = ObjectAnimator.ofFloat(imageView, "rotation",
                    fromDegress, toDegress).setDuration(duretion);
            mRotateAnimation.setStartDelay(100);
            mRotateAnimation.addUpdateListener(updateListener);
        }
        return mRotateAnimation;
    }
}
