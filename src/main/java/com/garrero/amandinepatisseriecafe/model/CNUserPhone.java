/*
 * Models one phone entry as read from the server, holding a number and a type string; CNUser keeps
 * a list of these and selects the first after a read.
 */
package com.garrero.amandinepatisseriecafe.model;

import org.json.JSONObject;

/** A phone number (10 digits) and its type, e.g. "Mobile". */
public class CNUserPhone {

    private String phoneNumber = "";
    private String phoneNumberType = "";

    public CNUserPhone() {
    }

    /** Reads the server's phone object. */
    public CNUserPhone(JSONObject json) {
        // Missing keys give empty strings, so neither field is null after reading.
        phoneNumber = json.optString("number");
        phoneNumberType = json.optString("type");
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(String phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }
}
