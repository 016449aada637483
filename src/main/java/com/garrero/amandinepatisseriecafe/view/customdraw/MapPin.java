/*
 * Draws the map pin bitmap once, sized from the screen width, and stores it in the application's
 * shared image cache under a fixed key, where other code can fetch it. Calling fillCache again
 * does nothing while the bitmap stays in the cache.
 */
package com.garrero.amandinepatisseriecafe.view.customdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.LruCache;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;
import com.garrero.amandinepatisseriecafe.util.DisplayUtil;

/** The map pin: a round head narrowing to a point, with a white dot. */
public class MapPin {

	private static final String KEY = "mapPin.R";
	private static final float WIDTH_RATIO = .08f;

	/** Draws the pin into the image cache as "mapPin.R" unless it is there already. */
	public static void fillCache() {
		LruCache<String, Bitmap> cache = GarreRoApplication.getImageCache();
		if (cache.get(KEY) != null) {
			return;
		}
		// The diameter is rounded to whole pixels first. On a 1080 px wide screen, 1080 * .08 =
		// 86.4 rounds to 86, so r is 43 and the bitmap is 86 by 129.
		float r = Math.round(DisplayUtil.getScreenSize().x * WIDTH_RATIO) / 2f;
		// The point is 2r below the head's centre, where the sides touch the head at 30 degrees
		// below its middle.
		Bitmap pin = Bitmap.createBitmap(Math.round(2 * r), Math.round(3 * r), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pin);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(GarreRoApplication.getContext().getResources().getColor(R.color.viewkit_map_pin));
		// With r = 43, the triangle's base runs at y 64.5 from x 5.8 to x 80.2, and its point is
		// at (43, 129), on the bitmap's bottom edge.
		Path tip = new Path();
		tip.moveTo(r - r * .866f, r * 1.5f);
		tip.lineTo(r + r * .866f, r * 1.5f);
		tip.lineTo(r, 3 * r);
		tip.close();
		canvas.drawPath(tip, paint);
		// The circle is drawn after the triangle, so it covers the triangle's base.
		canvas.drawCircle(r, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(r, r, r * .4f, paint);
		cache.put(KEY, pin);
	}
}
