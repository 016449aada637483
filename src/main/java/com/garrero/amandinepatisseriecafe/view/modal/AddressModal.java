/*
 * An address editing dialog built on BaseModal. onCreateDialog fills five fields from the
 * CNUserAddress handed to setAddress, onConfirm writes their trimmed texts back into that same
 * object, and onValidationError marks the fields a server reply refused. FIELD_NAMES, FIELD_IDS,
 * the values array and the text indexes all share one order, street1 to zip, so adding or moving a
 * field means changing all four together. Every field goes through prepareField, so confirming
 * never dismisses the dialog; whoever listens for confirm must close it.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.os.Bundle;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.model.CNUpdateTransport;
import com.garrero.amandinepatisseriecafe.model.CNUserAddress;
import com.garrero.amandinepatisseriecafe.util.TransportOnTaskCompleted;
import com.garrero.amandinepatisseriecafe.view.extension.CNEditText;

/** An address form; stays open after confirm until the caller dismisses it. */
public class AddressModal extends BaseModal implements TransportOnTaskCompleted.TransportValidationHandler {

    /** The server's names of the fields, in the order of the form. */
    private static final String[] FIELD_NAMES = {"street1", "street2", "city", "state", "zip"};
    /**
     * Parallel to FIELD_NAMES: index i is both the view and the server name of one field.
     */
    private static final int[] FIELD_IDS = {R.id.ma_street1, R.id.ma_street2, R.id.ma_city, R.id.ma_state, R.id.ma_zip};

    private final CNEditText[] fields = new CNEditText[FIELD_IDS.length];
    private CNUserAddress address;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Runs after super has found the buttons, replacing its yes/no labels with done and
        // cancel.
        setYesNoButtons(getString(R.string.modal_done), getString(R.string.modal_cancel));
        getActivity().getLayoutInflater().inflate(R.layout.modal_address_form, content);
        String[] values = {address.getStreetAddress1(), address.getStreetAddress2(), address.getCity(),
                address.getState(), address.getZip()};
        for (int i = 0; i < fields.length; i++) {
            fields[i] = (CNEditText) findViewById(FIELD_IDS[i]);
            fields[i].setText(values[i]);
            // Passing true gives each field the standard height and text size, and any prepared
            // field marks this modal a form.
            prepareField(fields[i], true);
        }
        return dialog;
    }

    /** The address (or card) the form fills; set it before showing. */
    public void setAddress(CNUserAddress address) {
        this.address = address;
    }

    public CNUserAddress getAddress() {
        return address;
    }

    @Override
    protected void onConfirm() {
        // Edits the shared address in place, so the object keeps the typed values even if the
        // server later refuses them.
        address.setStreetAddress1(text(0));
        address.setStreetAddress2(text(1));
        address.setCity(text(2));
        address.setState(text(3));
        address.setZip(text(4));
        // isValid is not overridden here, so the confirm listener always runs; no dismiss follows,
        // since the modal is a form.
        super.onConfirm();
    }

    private String text(int field) {
        return fields[field].getText().toString().trim();
    }

    /** Marks each field the server refused; true when any was. */
    @Override
    public boolean onValidationError(CNUpdateTransport updateTransport) {
        // Only these five names are checked; an error reported on any other field leaves the
        // result false.
        boolean any = false;
        for (int i = 0; i < fields.length; i++) {
            if (updateTransport.hasError(FIELD_NAMES[i])) {
                fields[i].showError();
                any = true;
            }
        }
        return any;
    }
}
