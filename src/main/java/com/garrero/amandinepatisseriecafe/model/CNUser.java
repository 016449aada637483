/*
 * Holds the signed-in user's profile: login credentials, the address and phone lists, and which
 * address and phone are chosen. readJSON fills email, name, addresses and phones from the server's
 * object. saveToDisk and loadFromDisk save and restore only the credentials, as one JSON string in
 * the default shared preferences. isLoggedIn checks the token set after login, so the token
 * survives a restart only through saveToDisk. Address and phone lists are handed out as array
 * copies, and the selected entries are plain references kept beside them.
 */
package com.garrero.amandinepatisseriecafe.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.garrero.amandinepatisseriecafe.controller.network.GarreroConnectionController.json;

/** The app's user: credentials (saved in the preferences), addresses and phones. */
public class CNUser {

    /**
     * Preferences key under which saveToDisk writes, and loadFromDisk reads, the credentials as a
     * single JSON string.
     */
    private static final String PREF_KEY = "cn_user_credentials";

    /** How the user logs in; the token is set while logged in. */
    public static class Credentials {
        /**
         * The text fields start empty rather than null, so the getters return strings before any
         * login; only token starts null, which isLoggedIn treats as logged out.
         */
        private String email = "";
        private String password = "";
        private String name = "";
        private String token;
        private boolean googleLogin;
        private boolean facebookLogin;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public boolean getIsGoogleLogin() {
            return googleLogin;
        }

        public void setGoogleLogin(boolean googleLogin) {
            this.googleLogin = googleLogin;
        }

        public void setFacebookLogin(boolean facebookLogin) {
            this.facebookLogin = facebookLogin;
        }
    }

    private final Credentials credentials = new Credentials();
    private final List<CNUserAddress> addresses = new ArrayList<CNUserAddress>();
    private final List<CNUserPhone> phones = new ArrayList<CNUserPhone>();
    private CNUserAddress selectedAddress;
    private CNUserPhone selectedPhone;

    /** Reads the server's user object; the first phone becomes the selected one. */
    public void readJSON(JSONObject json) throws JSONException {
        // getString throws when email is missing, and it does so before the lists are cleared, so
        // a failed read leaves the lists as they were; password and token are never touched here.
        credentials.email = json.getString("email");
        credentials.name = json.optString("name");
        // The lists are cleared first so a repeated read replaces them rather than appending; a
        // malformed entry further down throws midway and leaves the lists partly filled.
        addresses.clear();
        phones.clear();
        JSONArray a = json.optJSONArray("addresses");
        for (int i = 0; a != null && i < a.length(); i++) {
            addresses.add(new CNUserAddress(a.getJSONObject(i)));
        }
        JSONArray p = json.optJSONArray("phones");
        for (int i = 0; p != null && i < p.length(); i++) {
            phones.add(new CNUserPhone(p.getJSONObject(i)));
        }
        // selectedAddress is left as it was, so it may refer to an address that is not in the new
        // list; with no phones, the selected phone becomes null.
        selectedPhone = phones.isEmpty() ? null : phones.get(0);
    }

    /** Saves the credentials in the app's preferences. */
    public void saveToDisk() {
        Credentials c = credentials;
        JSONObject saved = json(new JSONObject(), "email", c.email, "password", c.password, "name", c.name, "token", c.token,
                "google", c.googleLogin, "facebook", c.facebookLogin);
        // apply writes in the background and returns at once; the in-memory credentials are
        // already current.
        prefs().edit().putString(PREF_KEY, saved.toString()).apply();
    }

    /** Loads the saved credentials; false when none were saved. */
    public boolean loadFromDisk() {
        try {
            // With nothing saved, the default is the empty string, whose parse throws and so
            // yields false.
            JSONObject saved = new JSONObject(prefs().getString(PREF_KEY, ""));
            // Each field is set as soon as it is read, so a save missing a later key returns false
            // with the earlier fields already overwritten.
            credentials.email = saved.getString("email");
            credentials.password = saved.getString("password");
            credentials.name = saved.getString("name");
            // A missing token gives null, so isLoggedIn is false after loading.
            credentials.token = saved.optString("token", null);
            credentials.googleLogin = saved.getBoolean("google");
            credentials.facebookLogin = saved.getBoolean("facebook");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(GarreRoApplication.getContext());
    }

    public boolean isLoggedIn() {
        // An empty token counts as logged out, the same as null.
        return credentials.token != null && credentials.token.length() > 0;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public CNUserAddress getSelectedAddress() {
        return selectedAddress;
    }

    public void setSelectedAddress(CNUserAddress address) {
        selectedAddress = address;
    }

    public CNUserAddress[] getAddresses() {
        // Builds a new array on each call, so changing the array leaves the list alone, though the
        // address objects themselves are shared.
        return addresses.toArray(new CNUserAddress[addresses.size()]);
    }

    public void addAddress(CNUserAddress address) {
        addresses.add(address);
    }

    public CNUserPhone[] getPhones() {
        return phones.toArray(new CNUserPhone[phones.size()]);
    }

    public CNUserPhone getSelectedPhone() {
        return selectedPhone;
    }

    public void setSelectedPhone(CNUserPhone phone) {
        selectedPhone = phone;
    }
}
