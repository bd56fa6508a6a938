// Stand-in for Google Cast's CastButtonFactory, which no registry here serves.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

/**
 * Lets a media-route button pick the one stand-in cast device, which starts a cast session.
 */
public class CastButtonFactory {

    public static void setUpMediaRouteButton(final Context context, MediaRouteButton button) {
        button.setOnRouteSelected(new Runnable() {
            @Override
            public void run() {
                CastContext.getSharedInstance(context).getSessionManager().startSession();
            }
        });
    }
}
