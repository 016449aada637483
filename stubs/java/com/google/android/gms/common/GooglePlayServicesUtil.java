package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil. The services count as available
 * unless the System property "gms.unavailable" is "true".
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() { }

    public static int isGooglePlayServicesAvailable(Context context) {
        // The context is ignored; the real call checks the device's installed Play services.
        return "true".equals(System.getProperty("gms.unavailable"))
                ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
