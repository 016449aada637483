/*
 * Two-button dialog with a title and a centered message, built on BaseModal. Button labels and
 * message padding can come from the argument bundle, the message and title from showMessage, and
 * extra views from addExtraContentView. onCreateDialog builds the message view, appends the extra
 * views below it with the same horizontal padding, and sets the buttons. messageText and titleText
 * are protected, so subclasses can fill them instead of calling showMessage.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.util.ResourceUtil;
import com.garrero.amandinepatisseriecafe.view.extension.CNTextView;

import java.util.ArrayList;

public class YesNoDialog extends BaseModal {

	public static final String ARG_YES = "YES";
	public static final String ARG_NO = "NO";
	/**
	 * Bundle key for the message's horizontal padding ratio. Only positive values replace
	 * TEXT_PAD_WIDTH_RATIO.
	 */
	public static final String ARG_MESSAGE_PAD_WIDTH_RATIO = "MPWR";

	protected static final int MESSAGE_ID = 10;
	private static final float TEXT_PAD_WIDTH_RATIO = 0.06375f;

	private CNTextView text;
	/**
	 * Views must be added before the dialog is created; views added later are never placed in
	 * content.
	 */
	private ArrayList<View> extraContent = new ArrayList<View>();

	protected CharSequence messageText = "", titleText = "";
	private float textWidthRatio = TEXT_PAD_WIDTH_RATIO;
	private String yes = ResourceUtil.getString(R.string.modal_yes);
	private String no = ResourceUtil.getString(R.string.modal_no);

	public void addExtraContentView(View view) {
		extraContent.add(view);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Missing keys leave the default modal_yes and modal_no strings in place. getFloat returns
		// 0 for a missing ratio, which the positive check ignores.
		String yes = args.getString(ARG_YES);
		if ( yes != null ) this.yes = yes;
		String no = args.getString(ARG_NO);
		if ( no != null ) this.no = no;
		if ( args.getFloat(ARG_MESSAGE_PAD_WIDTH_RATIO) > 0 ) {
			textWidthRatio = args.getFloat(ARG_MESSAGE_PAD_WIDTH_RATIO);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog modal = super.onCreateDialog(savedInstanceState);

		// adjust title styling
		title.setText(titleText.toString());
		title.setCustomTypeface("fonts/BerninoSans-CompressedSemibold.otf");

		text = new CNTextView(getActivity());
		text.setId(MESSAGE_ID);
		text.setGravity(Gravity.CENTER);
		text.setText(messageText);
		text.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");
		text.setTextColor(ResourceUtil.getColor(R.color.modal_content_text));
		content.addView(text);
		// Extra views go after the message, in the order they were added.
		if ( extraContent.size() > 0 ) {
			for (View view : extraContent) {
				content.addView(view);
				getLayoutModule().layoutPaddingWidth(view, textWidthRatio);
			}
		}

		setYesNoButtons(yes, no);

		getLayoutModule().layoutPaddingWidth(text, textWidthRatio);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutModule().calcHeightPixels(.033f));

		return modal;
	}

	/**
	 * Works only after onCreateDialog has created text; before that, text is null.
	 */
	public void setTextPadRatio(float ratio) {
		getLayoutModule().layoutPaddingWidth(text, ratio);
	}

	public void showMessage(FragmentManager manager, String message, String title) {
		messageText = message;
		titleText = title;
		// The title doubles as the fragment tag.
		show(manager, title);
	}

	public void showMessage(FragmentActivity activity, String msg, String title) {
		showMessage(activity.getSupportFragmentManager(), msg, title);
	}

	public void showMessage(FragmentActivity activity, int messageResource, int titleResource) {
		String msg = activity.getResources().getString(messageResource);
		String title = activity.getResources().getString(titleResource);
		showMessage(activity.getSupportFragmentManager(), msg, title);
	}
}
