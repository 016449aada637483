/*
 * Builds a delivery confirmation dialog that shows the logged-in user's selected address, read
 * from AppCredentialsController, on two lines: street, then city, state and zip. It prepares no
 * form field, so BaseModal.onConfirm dismisses it after the confirm listener runs.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.os.Bundle;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.model.CNUserAddress;
import com.garrero.amandinepatisseriecafe.view.extension.CNTextView;

import java.util.Locale;

/** Asks the user to confirm delivery to the selected address; closes on confirm. */
public class ConfirmDeliveryModal extends BaseModal {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Overrides any title given through setTitle, since this runs after super applied it.
        title.setText(R.string.modal_cd_title);
        setYesNoButtons(getString(R.string.modal_confirm), getString(R.string.modal_cancel));
        getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_delivery, content);
        ((CNTextView) findViewById(R.id.modal_cd_message)).setText(R.string.modal_cd_text);

        // Read once, when the dialog is made, so later changes to the selection don't update it.
        CNUserAddress address = AppCredentialsController.getInstance().getUser().getSelectedAddress();
        ((CNTextView) findViewById(R.id.modal_cd_address1)).setText((address.getStreetAddress1() + " " + address.getStreetAddress2()).trim());
        ((CNTextView) findViewById(R.id.modal_cd_address2)).setText(String.format(Locale.US, "%s, %s %s",
                address.getCity(), address.getState(), address.getZip()));
        return dialog;
    }
}
