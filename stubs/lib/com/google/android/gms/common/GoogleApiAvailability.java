// Stand-in for Google Play services' GoogleApiAvailability, which no registry here serves.
package com.google.android.gms.common;

import android.content.Context;

/**
 * The stand-in Play services host is always present and up to date.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
