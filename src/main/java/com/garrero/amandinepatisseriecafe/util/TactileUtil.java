/*
 * Gives a view a pressed look: a rounded colour layer is drawn into another view's overlay while a
 * finger is down, and removed on release or cancel.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

/** Pressed feedback for views used as buttons. */
public class TactileUtil {

	/**
	 * Given in dp, so a density of 3 gives 18 pixels.
	 */
	private static final float CORNER_DP = 6;

	/**
	 * While `touched` is pressed, `coloured` shows `colour` over itself, with the given corners
	 * (top left, top right, bottom right, bottom left) rounded. Clicks still reach the view.
	 */
	public static void setupTactileButton(View touched, final View coloured, int colour, boolean tl, boolean tr, boolean br, boolean bl) {
		float r = CORNER_DP * coloured.getResources().getDisplayMetrics().density;
		final GradientDrawable press = new GradientDrawable();
		press.setColor(colour);
		// GradientDrawable takes an x and a y radius for each corner, in the order top left, top
		// right, bottom right, bottom left.
		press.setCornerRadii(new float[] { tl ? r : 0, tl ? r : 0, tr ? r : 0, tr ? r : 0, br ? r : 0, br ? r : 0, bl ? r : 0, bl ? r : 0 });
		// Replaces any touch listener already set on touched.
		touched.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				// Only a clickable view goes on to receive the release.
				if (action == MotionEvent.ACTION_DOWN && v.isClickable()) {
					// The bounds are set at each press, so the layer matches the view's current
					// size.
					press.setBounds(0, 0, coloured.getWidth(), coloured.getHeight());
					coloured.getOverlay().add(press);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					coloured.getOverlay().remove(press);
				}
				return false;
			}
		});
	}
}
