/*
 * Shows a one-button message dialog built on YesNoDialog. After the parent builds the dialog,
 * onCreateDialog relabels the buttons with buttonText and a null second label. The static show
 * makes a fresh instance for each call and hands it to showMessage with the activity, message and
 * title.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.util.ResourceUtil;

/** A message with a single button, which runs the confirm listener and closes the dialog. */
public class MessageDialog extends YesNoDialog {

    /** The button's label; subclasses may set it before super.onCreateDialog. */
    protected String buttonText = ResourceUtil.getString(R.string.message_dialog_ok);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Runs after super, so it replaces whatever labels YesNoDialog set.
        setYesNoButtons(buttonText, null);
        return dialog;
    }

    /** Makes and shows a message dialog. */
    public static void show(FragmentActivity activity, String message, String title) {
        new MessageDialog().showMessage(activity, message, title);
    }
}
