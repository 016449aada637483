/*
 * Extends ScrollView with a flag. While the flag is false, the view neither intercepts nor handles
 * touch events, so its children still get touches while the view itself stays put.
 */
package com.garrero.amandinepatisseriecafe.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A ScrollView whose scrolling by touch can be turned off; scrolling from code still works. */
public class DisableableScrollView extends ScrollView {

	/**
	 * Starts true, so the view scrolls like a plain ScrollView until setScrollingEnabled(false) is
	 * called.
	 */
	private boolean scrollingEnabled = true;

	public DisableableScrollView(Context context) {
		super(context);
	}

	public DisableableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While disabled, the short-circuit skips the super call and returns false, leaving the
		// touch to the children.
		return scrollingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scrollingEnabled && super.onTouchEvent(event);
	}
}
