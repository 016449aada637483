/*
 * Measures great-circle distances in miles. It picks, from the restaurants held by
 * AppDataController, the one nearest a point among those whose getDeliveryOnly is 0.
 * isClosestRestaurant builds on indexOfClosestRestaurant and answers true when no restaurant
 * qualifies.
 */
package com.garrero.amandinepatisseriecafe.util;

import com.garrero.amandinepatisseriecafe.controller.app.AppDataController;
import com.garrero.amandinepatisseriecafe.model.CNRestaurant;
import com.google.android.gms.maps.model.LatLng;

public class DistanceMeasurer {

    /**
     * Mean Earth radius in miles; every distance scales with it.
     */
    private static final double EARTH_RADIUS_MILES = 3958.75;

    /** Great-circle (haversine) distance in miles. */
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Example: two points one degree of latitude apart on the same meridian give a central
        // angle of about 0.01745 radians, or about 69.1 miles.
        return EARTH_RADIUS_MILES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Index of the nearest restaurant that is not delivery-only, or -1 when there is none. */
    public static int indexOfClosestRestaurant(LatLng from) {
        CNRestaurant[] all = AppDataController.getInstance().getRestaurants();
        int best = -1;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < all.length; i++) {
            if (all[i].getDeliveryOnly() == 0) {
                double d = distFrom(from.latitude, from.longitude, all[i].getAddress().getLatitude(), all[i].getAddress().getLongitude());
                // Strict less-than keeps the earlier index on a tie.
                if (d < bestDist) {
                    bestDist = d;
                    best = i;
                }
            }
        }
        // Returns -1 when the list is empty or every restaurant is skipped.
        return best;
    }

    /** True when no other pickup restaurant is nearer than the one at index. */
    public static boolean isClosestRestaurant(LatLng from, int index) {
        int closest = indexOfClosestRestaurant(from);
        // With no candidate, any index counts as closest, including that of a delivery-only
        // restaurant.
        return closest == -1 || closest == index;
    }
}
