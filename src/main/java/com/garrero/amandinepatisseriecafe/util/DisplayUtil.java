/*
 * Gives the screen size in pixels, read from the application's display metrics.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;

/** The screen's size. */
public class DisplayUtil {

	/** Width and height of the screen in pixels. */
	public static Point getScreenSize() {
		DisplayMetrics metrics = GarreRoApplication.getContext().getResources().getDisplayMetrics();
		// Returns a new Point on each call, so callers may change it freely.
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
