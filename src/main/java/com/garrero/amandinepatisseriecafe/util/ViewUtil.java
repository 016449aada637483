/*
 * Sets a view's background and resizes the view through its existing layout params.
 */
package com.garrero.amandinepatisseriecafe.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/** Small view changes. */
public class ViewUtil {

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	public static void makeLayoutWrapContent(View view) {
		// The view must already have layout params, from being inflated or added to a parent,
		// since null params fail here.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(params);
	}

	public static void makeLayoutFillParentWidth(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Only the width changes and the height keeps its value; setLayoutParams triggers a new
		// layout pass.
		view.setLayoutParams(params);
	}
}
