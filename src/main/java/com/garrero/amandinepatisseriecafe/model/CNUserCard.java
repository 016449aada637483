/*
 * Extends an address with card holder, number, expiry and security code, reading and writing them
 * on top of the address fields in one JSON object. The brand is worked out from the number each
 * time it is needed: brand picks the first table row whose prefix starts the digits, and both the
 * length check and the SVG face read from that row.
 */
package com.garrero.amandinepatisseriecafe.model;

import org.json.JSONObject;

import static com.garrero.amandinepatisseriecafe.controller.network.GarreroConnectionController.json;

/** A payment card with its billing address. */
public class CNUserCard extends CNUserAddress {

    /** Brand: number prefix, valid digit counts, colour, name. */
    private static final String[][] BRANDS = {
            {"3[47]", "\\d{15}", "#2E77BB", "AMEX"},
            {"4", "\\d{13}|\\d{16}|\\d{19}", "#1A1F71", "VISA"},
            {"5[1-5]", "\\d{16}", "#EB001B", "MASTERCARD"},
            {"6011|65", "\\d{16}", "#F48120", "DISCOVER"}};
    /**
     * Fallback row when no prefix matches: any count from 13 to 19 digits is accepted, and its
     * empty prefix is never tried, because brand returns this row directly.
     */
    private static final String[] UNKNOWN = {"", "\\d{13,19}", "#8A8A8A", "CARD"};

    private String cardHolderName = "";
    private String cardNumber = "";
    private String expirationDate = "";
    private String securityCode = "";

    public CNUserCard() {
    }

    /** Reads the server's card object. */
    public CNUserCard(JSONObject json) {
        super(json);
        cardHolderName = json.optString("cardholder_name");
        cardNumber = json.optString("number");
        expirationDate = json.optString("expiration_date");
        securityCode = json.optString("cvv");
    }

    @Override
    public JSONObject toJSON() {
        // Starts from the address object so the card's keys sit beside the billing address keys in
        // one object.
        return json(super.toJSON(), "cardholder_name", cardHolderName, "number", cardNumber,
                "expiration_date", expirationDate, "cvv", securityCode);
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    /** True when the digits of the number (dashes aside) are as many as its brand uses. */
    public boolean isCardNumberLengthValid() {
        // Example: "4111-1111-1111-1111" gives 16 digits, picks the VISA row and matches its
        // second alternative; an empty number falls to the fallback row and fails.
        return digits().matches(brand()[1]);
    }

    /** SVG markup of a card face in the colour and with the name of the number's brand. */
    public String getSvg() {
        String[] b = brand();
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 117 82\"><rect width=\"117\" height=\"82\" rx=\"8\" fill=\""
                + b[2] + "\"/><text x=\"10\" y=\"70\" fill=\"#FFFFFF\" font-family=\"sans-serif\" font-size=\"14\" font-weight=\"bold\">" + b[3] + "</text></svg>";
    }

    private String digits() {
        // Removes every character that is not a digit, so spaces and dashes alike are ignored.
        return cardNumber.replaceAll("\\D", "");
    }

    private String[] brand() {
        for (String[] b : BRANDS) {
            // The parentheses keep an alternation such as 6011|65 inside the prefix; matches needs
            // the whole string, hence the trailing .* for the remaining digits. The first matching
            // row wins.
            if (digits().matches("(" + b[0] + ").*")) {
                return b;
            }
        }
        return UNKNOWN;
    }
}
