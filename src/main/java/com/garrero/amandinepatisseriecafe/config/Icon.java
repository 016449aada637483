/*
 * Maps each constant to one character that toString returns as a one-character string, so an icon
 * can be put straight into text.
 */
package com.garrero.amandinepatisseriecafe.config;

/** Glyphs shown by CNIcon, each a plain character of the default font. */
public enum Icon {
    THUMBSUP('\u2714'), ERROR2('!');

    private final char glyph;

    Icon(char glyph) {
        this.glyph = glyph;
    }

    @Override
    public String toString() {
        return String.valueOf(glyph);
    }
}
