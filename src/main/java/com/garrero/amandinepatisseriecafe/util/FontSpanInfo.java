/*
 * Pairs an asset font path with text; SpannableFontBuilder reads both package-private fields.
 */
package com.garrero.amandinepatisseriecafe.util;

/** A piece of text and the asset font it is drawn with. */
public class FontSpanInfo {

	final String font;
	final String text;

	public FontSpanInfo(String font, String text) {
		this.font = font;
		this.text = text;
	}
}
