// Stand-in for Google Cast's CastButtonFactory, which no registry here serves.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.CastDevice;

/**
 * Lets a media-route button pick the one stand-in cast device, which starts a cast session.
 */
public class CastButtonFactory {
    /**
     * Id of the stand-in cast device.
     */
    public static final String STAND_IN_DEVICE_ID = "stand-in-cast-device";

    public static void setUpMediaRouteButton(final Context context, MediaRouteButton button) {
        button.setOnRouteSelected(new Runnable() {
            @Override
            public void run() {
                CastContext.getSharedInstance(context).getSessionManager()
                        .startSession(new CastDevice(STAND_IN_DEVICE_ID));
            }
        });
    }
}
