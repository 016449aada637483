/*
 * Reads the size of a drawable resource without loading its pixels.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.graphics.BitmapFactory;

import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;

/** Sizes of image resources, read without decoding their pixels. */
public class ImageResourceDimens {

	/** Options whose outWidth and outHeight are the resource's size. */
	public static BitmapFactory.Options getDimensions(int resource) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag, decodeResource returns no bitmap and only fills outWidth and outHeight,
		// so no pixel memory is taken.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(GarreRoApplication.getContext().getResources(), resource, options);
		return options;
	}
}
