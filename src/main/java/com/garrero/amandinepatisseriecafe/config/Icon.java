package com.garrero.amandinepatisseriecafe.config;

/** Glyphs shown by CNIcon, each a plain character of the default font. */
public enum Icon {
    THUMBSUP('\u2714'), ERROR2('!'), ARROW('\u203A'), EMAIL('@'), PERSON('\u263A'), LOCK('*'), PIN('\u25CF');

    private final char glyph;

    Icon(char glyph) {
        this.glyph = glyph;
    }

    public String glyph() {
        return String.valueOf(glyph);
    }

    @Override
    public String toString() {
        return glyph();
    }
}
