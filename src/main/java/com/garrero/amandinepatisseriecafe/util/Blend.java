/*
 * Combines two bitmaps with the overlay blend mode, pixel by pixel, into a new ARGB_8888 bitmap.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.graphics.Bitmap;

/** Blend modes over whole bitmaps. */
public class Blend {

	/**
	 * The overlay blend of `top` over `base`, per pixel and channel, weighted by top's alpha; top
	 * is scaled to base's size. The result keeps base's alpha.
	 */
	public static Bitmap overlay(Bitmap base, Bitmap top) {
		int w = base.getWidth();
		int h = base.getHeight();
		Bitmap scaled = Bitmap.createScaledBitmap(top, w, h, true);
		int[] a = new int[w * h];
		int[] b = new int[w * h];
		base.getPixels(a, 0, w, 0, 0, w, h);
		scaled.getPixels(b, 0, w, 0, 0, w, h);
		for (int i = 0; i < a.length; i++) {
			int topAlpha = b[i] >>> 24;
			int pixel = a[i] & 0xFF000000;
			// Shifts of 0, 8 and 16 cover blue, green and red; the alpha was already taken from
			// base.
			for (int shift = 0; shift <= 16; shift += 8) {
				int x = (a[i] >> shift) & 255;
				int y = (b[i] >> shift) & 255;
				// Dark base channels multiply and light ones screen. Example: x=64, y=200 gives
				// 2*64*200/255 = 100; x=200, y=100 gives 255 - 2*55*155/255 = 189.
				int blended = x < 128 ? 2 * x * y / 255 : 255 - 2 * (255 - x) * (255 - y) / 255;
				// Moves from x toward blended by topAlpha/255, so the value stays between the two
				// and never spills into the next channel; with x=64, blended=100 and alpha 128 it
				// is 64 + 36*128/255 = 82.
				pixel |= (x + (blended - x) * topAlpha / 255) << shift;
			}
			a[i] = pixel;
		}
		return Bitmap.createBitmap(a, w, h, Bitmap.Config.ARGB_8888);
	}
}
