/*
 * Carries one save request for an address or a card. It builds the path and JSON body from the
 * user's token and the item. Then, as the connection controller's Answer, it keeps either the
 * saved item returned by the server or the per-field errors and message of a 422 refusal. A card
 * is recognised as a CNUserCard, a subtype of the address type, and that test decides the path,
 * the body key and how the answer is read.
 */
package com.garrero.amandinepatisseriecafe.model;

import com.garrero.amandinepatisseriecafe.controller.network.GarreroConnectionController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import static com.garrero.amandinepatisseriecafe.controller.network.GarreroConnectionController.json;

/** Saves an address or a card for a user; holds what the server sent back or refused. */
public class CNUpdateTransport implements GarreroConnectionController.Answer {

    private final CNUser user;
    private final CNUserAddress address;
    private CNUserAddress data;
    /**
     * Starts empty, so the error checks return false before any answer and after a success.
     */
    private JSONObject errors = new JSONObject();
    private String message = "";

    public CNUpdateTransport(CNUser user, CNUserAddress address) {
        this.user = user;
        this.address = address;
    }

    /** The server path: "cards" for a card, else "addresses". */
    public String getPath() {
        return address instanceof CNUserCard ? "cards" : "addresses";
    }

    /** The request: the user's token and the address or card. */
    public JSONObject getBody() {
        // A null token leaves the auth_token key out.
        return json(new JSONObject(), "auth_token", user.getCredentials().getToken(),
                address instanceof CNUserCard ? "card" : "address", address.toJSON());
    }

    @Override
    public void onAnswer(int code, JSONObject answer) throws JSONException {
        if (code == 422) {
            errors = answer.getJSONObject("errors");
            message = answer.optString("message");
        } else if (address instanceof CNUserCard) {
            data = new CNUserCard(answer.getJSONObject("card"));
        } else {
            data = new CNUserAddress(answer.getJSONObject("address"));
        }
    }

    /** The saved address or card the server sent back (a CNUserCard for a card). */
    public CNUserAddress getData() {
        return data;
    }

    /** True when the server refused that field. */
    public boolean hasError(String field) {
        return errors.has(field);
    }

    /** True when the server refused a field whose name contains part. */
    public boolean hasAnyError(String part) {
        // E.g. with errors for "card_number" and "card_cvv", hasAnyError("card") is true and
        // hasAnyError("zip") is false.
        Iterator<String> keys = errors.keys();
        while (keys.hasNext()) {
            if (keys.next().contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The server's full message of its last refusal. */
    public String getMessage() {
        return message;
    }
}
