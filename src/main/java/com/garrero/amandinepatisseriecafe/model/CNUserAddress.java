/*
 * Models one address as the server sends it, reading every field with defaults and writing it back
 * through the shared json helper; CNUserCard extends it to carry a billing address. The position
 * is set only when the server's object has a lat key, or through setLatLng.
 */
package com.garrero.amandinepatisseriecafe.model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import static com.garrero.amandinepatisseriecafe.controller.network.GarreroConnectionController.json;

/** A street address; its position is known once the server has placed it. */
public class CNUserAddress {

    /**
     * Kept as whatever type the server sent and written back unchanged, so an address that was
     * read keeps its identity when sent again; a new one has none.
     */
    private Object id;
    private String streetAddress1 = "";
    private String streetAddress2 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private LatLng latLng;

    public CNUserAddress() {
    }

    /** Reads the server's address object. */
    public CNUserAddress(JSONObject json) {
        id = json.opt("id");
        // optString gives an empty string for a missing key, so every text field stays non-null
        // after reading.
        streetAddress1 = json.optString("street1");
        streetAddress2 = json.optString("street2");
        city = json.optString("city");
        state = json.optString("state");
        zip = json.optString("zip");
        // Only the presence of lat is checked; a missing lng makes optDouble return NaN for the
        // longitude.
        if (json.has("lat")) {
            latLng = new LatLng(json.optDouble("lat"), json.optDouble("lng"));
        }
    }

    /** The server's address object. */
    public JSONObject toJSON() {
        // Without a position, null is passed for both lat and lng.
        return json(new JSONObject(), "id", id, "street1", streetAddress1, "street2", streetAddress2, "city", city, "state", state,
                "zip", zip, "lat", latLng == null ? null : latLng.latitude, "lng", latLng == null ? null : latLng.longitude);
    }

    public String getStreetAddress1() {
        return streetAddress1;
    }

    public void setStreetAddress1(String streetAddress1) {
        this.streetAddress1 = streetAddress1;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.streetAddress2 = streetAddress2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /** The position, or null before the server has given one. */
    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
