/*
 * Answers whether the device has a connected network right now, through the system connectivity
 * service on the application context.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;

public class ConnectionChecker {

    /** True when the active network is connected. */
    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) GarreRoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
