/*
 * Reports the app's version name, and a readable device name built from the build manufacturer and
 * model.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;

public class DeviceUtil {

    /** The app's version name from the manifest. */
    public static String getVersionNumber() {
        Context c = GarreRoApplication.getContext();
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
