/*
 * A RelativeLayout that makes itself clickable in both constructors, so it takes pressed state and
 * click listeners without the layout file setting it clickable.
 */
package com.garrero.amandinepatisseriecafe.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout pressed as one button: it is clickable, and its children show its pressed state. */
public class TactileGroup extends RelativeLayout {

	public TactileGroup(Context context) {
		super(context);
		setClickable(true);
	}

	public TactileGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}
