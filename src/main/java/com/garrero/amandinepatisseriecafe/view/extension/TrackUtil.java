/*
 * Spaces letters apart by inserting no-break spaces with packString, then narrowing or widening
 * each of them with trackPrePackedSpannable.
 */
package com.garrero.amandinepatisseriecafe.view.extension;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;

/** Letter spacing made of spacer characters packed between the letters and then scaled. */
public class TrackUtil {

	/**
	 * A no-break space, so lines never break at the inserted spacers.
	 */
	private static final char SPACER = '\u00A0';

	/** Puts a spacer after every character; after the last one too unless `last` is true. */
	public static String packString(String text, boolean last) {
		StringBuilder packed = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			packed.append(text.charAt(i));
			// For "AB", last false gives A, spacer, B, spacer, while last true drops the final
			// spacer; an empty string stays empty.
			if (!last || i < text.length() - 1) {
				packed.append(SPACER);
			}
		}
		return packed.toString();
	}

	/** Scales each spacer of packed text to `tracking` of its width. */
	public static void trackPrePackedSpannable(float tracking, SpannableString text) {
		for (int i = 0; i < text.length(); i++) {
			// Every no-break space is scaled, including any that were in the text before packing;
			// a tracking of .5 makes each spacer half as wide.
			if (text.charAt(i) == SPACER) {
				text.setSpan(new ScaleXSpan(tracking), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
