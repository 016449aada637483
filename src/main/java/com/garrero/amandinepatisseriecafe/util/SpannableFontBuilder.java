/*
 * Joins several text pieces into one string and gives each piece its own typeface span, with fonts
 * loaded through TypeFacesCache.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;
import com.garrero.amandinepatisseriecafe.view.extension.CustomTypefaceSpan;

/** Builds text whose pieces have their own fonts. */
public class SpannableFontBuilder {

	/** The texts one after another, each spanned with its font. */
	public static SpannableString getCustomFontSpannable(FontSpanInfo... pieces) {
		// The whole text must exist before spans can be set on it, hence two passes over the
		// pieces.
		StringBuilder all = new StringBuilder();
		for (FontSpanInfo piece : pieces) {
			all.append(piece.text);
		}
		SpannableString text = new SpannableString(all);
		Context context = GarreRoApplication.getContext();
		int start = 0;
		for (FontSpanInfo piece : pieces) {
			// Offsets run on from one piece to the next, so "Hi " and "there" give spans 0-3 and
			// 3-8. Every piece needs text, since an empty one makes a zero-length exclusive span,
			// which SpannableString rejects.
			int end = start + piece.text.length();
			text.setSpan(new CustomTypefaceSpan("sans-serif", TypeFacesCache.get(context, piece.font)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = end;
		}
		return text;
	}
}
