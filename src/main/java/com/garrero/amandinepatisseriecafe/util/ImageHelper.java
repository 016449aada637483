/*
 * Trims blank rows off the top and bottom of a bitmap, where a row is blank when every pixel is
 * transparent or near white.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Bitmap trimming. */
public class ImageHelper {

	/** Channels at least this bright count as white. */
	private static final int WHITE = 250;

	/** The bitmap without its white or transparent rows at the top and the bottom. */
	public static Bitmap cropVerticalWhitesapce(Bitmap bitmap) {
		int top = 0;
		int bottom = bitmap.getHeight() - 1;
		// The check top < bottom keeps at least one row: an all-blank bitmap of height 10 stops
		// with top and bottom both at 9, giving one row.
		while (top < bottom && isBlankRow(bitmap, top)) {
			top++;
		}
		while (bottom > top && isBlankRow(bitmap, bottom)) {
			bottom--;
		}
		// Example: a height of 100 with rows 0-9 and 90-99 blank gives top 10, bottom 89 and a
		// height of 80.
		return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bottom - top + 1);
	}

	private static boolean isBlankRow(Bitmap bitmap, int y) {
		int[] row = new int[bitmap.getWidth()];
		bitmap.getPixels(row, 0, row.length, 0, y, row.length, 1);
		for (int p : row) {
			if (Color.alpha(p) > 0 && (Color.red(p) < WHITE || Color.green(p) < WHITE || Color.blue(p) < WHITE)) {
				return false;
			}
		}
		return true;
	}
}
