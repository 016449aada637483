/*
 * Makes a blurred copy of the background bitmap held in a shared LruCache. blurBgImage reads the
 * "PreBlur" entry and blurs it on a new thread. It then posts back to the main looper to store the
 * result as "Blur", set the complete flag and run the waiting callback. setOnComplete either runs
 * its callback at once or keeps it for that post.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

/**
 * Blurs the cached "PreBlur" background off the main thread and puts the result in the cache as
 * "Blur", where the screens find it.
 */
public class BlurAppBackgroundImageHandler {

	/**
	 * Both sides are divided by this before blurring, so 1080x1920 becomes 135x240, which cuts the
	 * pixel count by 64 times.
	 */
	private static final int SCALE = 8;
	/**
	 * Each box pass averages up to 2*3+1 = 7 pixels.
	 */
	private static final int RADIUS = 3;

	private final Handler main;
	private final LruCache<String, Bitmap> cache;
	private boolean complete;
	private SimpleCallback onComplete;

	public BlurAppBackgroundImageHandler(Context context, LruCache<String, Bitmap> cache) {
		this.main = new Handler(context.getMainLooper());
		this.cache = cache;
	}

	public void blurBgImage() {
		// Read on the calling thread. The entry must already be present, since a null source fails
		// on the worker thread and completion never happens.
		final Bitmap source = cache.get("PreBlur");
		new Thread(new Runnable() {
			public void run() {
				final Bitmap blurred = blur(source);
				// The cache store, the flag and the callback all run on the main thread, so
				// readers on that thread see them together.
				main.post(new Runnable() {
					public void run() {
						cache.put("Blur", blurred);
						complete = true;
						if (onComplete != null) {
							onComplete.call();
						}
					}
				});
			}
		}).start();
	}

	public boolean isComplete() {
		return complete;
	}

	/** Runs on the main thread once the blur is in the cache; at once when it already is. */
	public void setOnComplete(SimpleCallback callback) {
		// Call this on the main thread, because the flag and the callback are only written there,
		// with no synchronization. Only one callback is kept, and a later call before completion
		// replaces it.
		if (complete) {
			callback.call();
		} else {
			onComplete = callback;
		}
	}

	/** A box blur, twice across and down, of a copy scaled down by SCALE. */
	private static Bitmap blur(Bitmap source) {
		// Math.max keeps at least one pixel when a side is shorter than SCALE.
		int w = Math.max(1, source.getWidth() / SCALE);
		int h = Math.max(1, source.getHeight() / SCALE);
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		Bitmap.createScaledBitmap(source, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
		// Rows then columns, twice: pixels go to temp across the rows and temp goes back to pixels
		// down the columns, so the result ends in pixels.
		for (int i = 0; i < 2; i++) {
			boxPass(pixels, temp, w, h, 1, w);
			boxPass(temp, pixels, h, w, w, 1);
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/** Averages each pixel with its RADIUS neighbours on each side along `lines` lines of `length`. */
	private static void boxPass(int[] in, int[] out, int length, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// Near the edges the window is cut short and n counts only the pixels taken; at
				// i=0 it spans 0..3, so n=4.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
					int p = in[start + k * step];
					a += p >>> 24;
					r += (p >> 16) & 255;
					g += (p >> 8) & 255;
					b += p & 255;
				}
				// Integer division drops fractions, so each averaged channel rounds down.
				out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}
}
