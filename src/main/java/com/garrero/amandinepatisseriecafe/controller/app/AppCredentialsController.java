/*
 * Keeps the single shared current user. Setters fill its credentials, and createUser and login
 * post them to the server. One shared answer handler either stores the returned token and user and
 * saves them, or keeps the per-field error texts of a 422 refusal for screens to read. Errors are
 * cleared before each signup or login, so the getters describe only the latest attempt. Address
 * validation and device-token registration also go through the connection controller, using the
 * selected restaurant and the user's token.
 */
package com.garrero.amandinepatisseriecafe.controller.app;

import com.garrero.amandinepatisseriecafe.controller.network.GarreroConnectionController;
import com.garrero.amandinepatisseriecafe.model.CNUser;
import com.garrero.amandinepatisseriecafe.model.CNUserAddress;
import com.garrero.amandinepatisseriecafe.util.OnTaskCompleted;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import static com.garrero.amandinepatisseriecafe.controller.network.GarreroConnectionController.json;

/** The user and its credentials, kept in the app's preferences between starts. */
public class AppCredentialsController {

    private static final AppCredentialsController instance = new AppCredentialsController();

    /**
     * reset swaps in a new object rather than clearing this one, so a CNUser fetched earlier with
     * getUser keeps the old data.
     */
    private CNUser user = new CNUser();
    /**
     * Empty text means no error; clearErrors and optString on a missing key both give "", never
     * null.
     */
    private String usernameError = "";
    private String nameError = "";
    private String passwordError = "";
    private String fullErrorMessage = "";

    /** Takes the token and user of a session answer, or the field errors of a refusal. */
    private final GarreroConnectionController.Answer sessionAnswer = new GarreroConnectionController.Answer() {
        @Override
        public void onAnswer(int code, JSONObject answer) throws JSONException {
            // A refusal only fills the error fields and leaves the user and token as they were.
            // Any other code reaching here is 2xx, since the connection controller passes only
            // those codes to an Answer.
            if (code == 422) {
                JSONObject errors = answer.getJSONObject("errors");
                usernameError = errors.optString("username");
                nameError = errors.optString("name");
                passwordError = errors.optString("password");
                fullErrorMessage = answer.optString("message");
            } else {
                // A missing token or user key throws JSONException before saveToDisk, so nothing
                // is saved and the callback gets SERVER_ERROR.
                user.getCredentials().setToken(answer.getString("token"));
                user.readJSON(answer.getJSONObject("user"));
                user.saveToDisk();
            }
        }
    };

    public static AppCredentialsController getInstance() {
        return instance;
    }

    public CNUser getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user.isLoggedIn();
    }

    /** Replaces the user by a new logged-out one and saves it. */
    public void reset() {
        user = new CNUser();
        user.saveToDisk();
    }

    public void setEmail(String email) {
        user.getCredentials().setEmail(email);
    }

    public void setPassword(String password) {
        user.getCredentials().setPassword(password);
    }

    public void setName(String name) {
        user.getCredentials().setName(name);
    }

    public String getUsername() {
        return user.getCredentials().getEmail();
    }

    /** Signs up with the set email, password and name; the new user stays logged in. */
    public void createUser(OnTaskCompleted callback) {
        // Clearing first stops texts of an earlier refusal from showing when this attempt fails in
        // some other way.
        clearErrors();
        CNUser.Credentials c = user.getCredentials();
        // A null email, password or name is left out of the body rather than sent as null.
        GarreroConnectionController.getInstance().send("POST", "users",
                json(new JSONObject(), "email", c.getEmail(), "password", c.getPassword(), "name", c.getName()), sessionAnswer, callback);
    }

    /** Logs in with the saved email and password. */
    public void login(OnTaskCompleted callback) {
        clearErrors();
        CNUser.Credentials c = user.getCredentials();
        // Shares sessionAnswer with signup, so a good login replaces the stored user with the
        // server's copy and saves it.
        GarreroConnectionController.getInstance().send("POST", "login",
                json(new JSONObject(), "email", c.getEmail(), "password", c.getPassword()), sessionAnswer, callback);
    }

    public String getUsernameError() {
        return usernameError;
    }

    public String getNameError() {
        return nameError;
    }

    public String getPasswordError() {
        return passwordError;
    }

    public String getFullErrorMessage() {
        return fullErrorMessage;
    }

    /** Registers this device's push key, with the user's token when logged in. */
    public void postDeviceToken(String deviceToken) {
        // Neither an answer nor a callback is given, so the outcome is never reported. A null
        // token leaves the auth_token key out.
        GarreroConnectionController.getInstance().send("POST", "device_tokens",
                json(new JSONObject(), "device_token", deviceToken, "auth_token", user.getCredentials().getToken()), null, null);
    }

    /** Has the server check the selected address against the selected restaurant and keeps its position. */
    public void validateChosenAddress(OnTaskCompleted callback) {
        // Needs both a selected address and a selected restaurant; if either is null, building the
        // body throws before any request is sent.
        final CNUserAddress address = user.getSelectedAddress();
        JSONObject body = json(new JSONObject(), "restaurant_id", AppDataController.getInstance().getSelectedRestaurant().getId(),
                "address", address.toJSON());
        GarreroConnectionController.getInstance().send("POST", "addresses/validate", body, new GarreroConnectionController.Answer() {
            @Override
            public void onAnswer(int code, JSONObject answer) throws JSONException {
                // Only 200 stores the position. A 422 also reaches here and leaves the address as
                // it was, and the callback reports it as a validation error.
                if (code == 200) {
                    address.setLatLng(new LatLng(answer.getDouble("lat"), answer.getDouble("lng")));
                }
            }
        }, callback);
    }

    /** After a change of restaurant no address is selected, so the next delivery choice validates again. */
    public void invalidateAddresses() {
        user.setSelectedAddress(null);
    }

    private void clearErrors() {
        usernameError = "";
        nameError = "";
        passwordError = "";
        fullErrorMessage = "";
    }
}
