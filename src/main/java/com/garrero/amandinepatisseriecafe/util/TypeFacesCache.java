/*
 * Keeps one Typeface per asset path for the whole process.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Asset typefaces, each loaded once. */
public class TypeFacesCache {

	private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

	/**
	 * synchronized, so two threads cannot load the same font twice or corrupt the HashMap; entries
	 * are never removed.
	 */
	public static synchronized Typeface get(Context context, String asset) {
		Typeface typeface = CACHE.get(asset);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), asset);
			CACHE.put(asset, typeface);
		}
		return typeface;
	}
}
