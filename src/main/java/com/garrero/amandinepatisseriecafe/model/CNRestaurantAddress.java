/*
 * Restaurant address read the same way as a user address, with plain latitude and longitude
 * getters added that read its position.
 */
package com.garrero.amandinepatisseriecafe.model;

import org.json.JSONObject;

/** A restaurant's address, always with its position. */
public class CNRestaurantAddress extends CNUserAddress {

    public CNRestaurantAddress(JSONObject json) {
        super(json);
    }

    public double getLatitude() {
        return getLatLng().latitude;
    }

    public double getLongitude() {
        return getLatLng().longitude;
    }
}
