/*
 * Keeps in mSelectedDevice the cast device read from the extras of the most recently added
 * MediaRouter route. Each added route overwrites it, and removing any route sets it back to null.
 */
package com.tellelia.apps.activio.ui;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

public class MyMediaRouterCallback extends MediaRouter.Callback {

    public int mRouteCount = 0;
    CastDevice mSelectedDevice;

    public MyMediaRouterCallback() {
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {

        mSelectedDevice = CastDevice.getFromBundle(route.getExtras());

        route.getId();


    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        mSelectedDevice = null;
    }
}
