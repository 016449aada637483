/*
 * A TextView showing the text of an Icon value, which can be linked to a CNEditText so it is
 * coloured along with the field's error mark.
 */
package com.garrero.amandinepatisseriecafe.view.extension;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.config.Icon;

/** A TextView showing one icon glyph. */
public class CNIcon extends TextView implements TextSizeable {

	public CNIcon(Context context) {
		super(context);
	}

	public CNIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIcon(Icon icon) {
		setText(icon.toString());
	}

	/** The icon takes the error colour while the field is marked with an error. */
	public void linkToEditText(CNEditText field) {
		// Uses the package-private link method, so only code in this package adds plain text views
		// to a field's error list.
		field.getErrorTextModule().link(this);
	}
}
