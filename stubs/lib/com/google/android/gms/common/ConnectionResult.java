// Stand-in for Google Play services' ConnectionResult, which no registry here serves.
package com.google.android.gms.common;

/**
 * The status codes the app checks.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
