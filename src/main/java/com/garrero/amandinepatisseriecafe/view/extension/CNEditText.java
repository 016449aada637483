/*
 * An EditText that can mark itself in the error colour together with other text views linked to
 * it, through an inner ErrorTextModule that each field owns. showError marks the field and every
 * linked view. A linked CNEditText marks through its own module, so its own links are reached too.
 * markView keeps each view's original text and hint colours in a view tag, and removeError uses
 * them to restore the colours.
 */
package com.garrero.amandinepatisseriecafe.view.extension;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.R;

import java.util.ArrayList;
import java.util.List;

/** An EditText that marks itself (and the views linked to it) in the error colour. */
public class CNEditText extends EditText implements TextSizeable {

	/**
	 * Built with the field, so getErrorTextModule never returns null.
	 */
	private final ErrorTextModule errorModule = new ErrorTextModule();

	public CNEditText(Context context) {
		super(context);
	}

	public CNEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ErrorTextModule getErrorTextModule() {
		return errorModule;
	}

	/** Marks the field and shows the message beside it. */
	public void showErrorMessage(String message) {
		showError();
		// setError is EditText's own method, showing the message in a popup anchored to the field.
		setError(message);
	}

	/** Marks the field, without a message. */
	public void showError() {
		errorModule.mark(true);
	}

	/** The field's error mark and message, shared with the views linked to it. */
	public class ErrorTextModule {
		/**
		 * Views marked and restored with this field, in the order they were linked; a view linked
		 * twice is visited twice.
		 */
		private final List<TextView> linked = new ArrayList<TextView>();

		/** The other field is marked and cleared together with this one. */
		public void linkToOtherField(CNEditText other) {
			link(other);
		}

		void link(TextView view) {
			linked.add(view);
		}

		/** Clears the mark and the message. */
		public void removeError() {
			setError(null);
			mark(false);
		}

		/** Shows the message again, at the field's current place. */
		public void refreshPopupLocation() {
			// Clearing the message and setting it again re-anchors the popup at the field's
			// current place; with no message, nothing happens.
			CharSequence error = getError();
			if (error != null) {
				setError(null);
				setError(error);
			}
		}

		void mark(boolean on) {
			markView(CNEditText.this, on);
			for (TextView view : linked) {
				if (view instanceof CNEditText) {
					((CNEditText) view).errorModule.mark(on);
				} else {
					markView(view, on);
				}
			}
		}
	}

	/** Colours the view's text and hint in the error colour, or gives it back its own colours. */
	private static void markView(TextView view, boolean on) {
		// The saved array doubles as the marker: it is present only while the view is marked.
		ColorStateList[] saved = (ColorStateList[]) view.getTag(R.id.viewkit_error_colors);
		// Marking a view that is already marked does nothing, so the saved colours are never
		// overwritten by the error colour; likewise, unmarking an unmarked view does nothing.
		if (on && saved == null) {
			view.setTag(R.id.viewkit_error_colors, new ColorStateList[] { view.getTextColors(), view.getHintTextColors() });
			int error = view.getResources().getColor(R.color.viewkit_error);
			view.setTextColor(error);
			view.setHintTextColor(error);
		} else if (!on && saved != null) {
			view.setTextColor(saved[0]);
			view.setHintTextColor(saved[1]);
			view.setTag(R.id.viewkit_error_colors, null);
		}
	}
}
