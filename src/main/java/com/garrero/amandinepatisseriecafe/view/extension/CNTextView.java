/*
 * A TextView that sets fonts from assets through TypeFacesCache and swaps its text colour while
 * pressed. Pressed-state changes reach drawableStateChanged, which asks the inner
 * TactileTextModule to save the current colours and show the tactile colour, or to restore the
 * saved colours on release.
 */
package com.garrero.amandinepatisseriecafe.view.extension;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.util.TypeFacesCache;

/** A TextView with asset fonts and a pressed text colour. */
public class CNTextView extends TextView implements TextSizeable {

	private final TactileTextModule tactile = new TactileTextModule();

	public CNTextView(Context context) {
		super(context);
	}

	public CNTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the typeface of a font under assets, e.g. "fonts/X.otf". */
	public void setCustomTypeface(String asset) {
		setTypeface(TypeFacesCache.get(getContext(), asset));
	}

	public TactileTextModule getTactileTextModule() {
		return tactile;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// The super constructor gets here before the module exists.
		if (tactile != null) {
			tactile.update();
		}
	}

	/** Shows the tactile colour on the text while the view (or its parent) is pressed. */
	public class TactileTextModule {
		private boolean active = true;
		/**
		 * Read from resources when the module is created along with the view.
		 */
		private int tactileColor = getResources().getColor(R.color.viewkit_tactile_text);
		/**
		 * Colours saved at the press; non-null only while the tactile colour is shown.
		 */
		private ColorStateList released;

		public void setActive(boolean active) {
			this.active = active;
		}

		public void setTactileColor(int color) {
			tactileColor = color;
		}

		void update() {
			// The released == null check stops a second pressed update from saving the tactile
			// colour as the original.
			if (active && isPressed() && released == null) {
				released = getTextColors();
				setTextColor(tactileColor);
			} else if (!isPressed() && released != null) {
				setTextColor(released);
				released = null;
			}
		}
	}
}
