/*
 * Rewrites phone numbers by first stripping every non-digit, then splitting the digits three,
 * three and four into a pattern, but only when exactly ten digits remain.
 */
package com.garrero.amandinepatisseriecafe.config;

import java.util.Locale;

/** Ways to write a 10-digit phone number; other input comes back unchanged. */
public class StringFormats {

    /** "5035550100" becomes "(503) 555-0100". */
    public static String getFormattedPhoneNumber(String number) {
        return format(number, "(%s) %s-%s");
    }

    /** "5035550100" becomes "503.555.0100". */
    public static String getFormattedPhoneNumber2(String number) {
        return format(number, "%s.%s.%s");
    }

    private static String format(String number, String pattern) {
        // A leading country code leaves eleven digits, so "+1 503-555-0100" comes back exactly as
        // given.
        String d = number.replaceAll("\\D", "");
        return d.length() != 10 ? number : String.format(Locale.US, pattern, d.substring(0, 3), d.substring(3, 6), d.substring(6));
    }
}
