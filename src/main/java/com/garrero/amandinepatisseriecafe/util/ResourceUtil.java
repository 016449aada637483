/*
 * Looks up colours and strings by id through the application context, so callers need no context
 * of their own.
 */
package com.garrero.amandinepatisseriecafe.util;

import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;

/** Resources through the application context. */
public class ResourceUtil {

    /**
     * The theme-less getColor is deprecated; it reads the plain resource colour.
     */
    @SuppressWarnings("deprecation")
    public static int getColor(int id) {
        return GarreRoApplication.getContext().getResources().getColor(id);
    }

    public static String getString(int id) {
        return GarreRoApplication.getContext().getString(id);
    }
}
