/*
 * Adds a cardholder-name field to the address dialog, placed first in the address form and
 * prefilled from the card. setCreditCard must be called before the dialog is created, because
 * onCreateDialog reads the card's holder name. On confirm the typed name is written to the card
 * before the base confirm runs. A cardholder_name validation error marks this field, and the base
 * class then handles the address errors.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.model.CNUpdateTransport;
import com.garrero.amandinepatisseriecafe.model.CNUserCard;
import com.garrero.amandinepatisseriecafe.util.SimpleCallback;
import com.garrero.amandinepatisseriecafe.util.TransportOnTaskCompleted;
import com.garrero.amandinepatisseriecafe.view.extension.CNEditText;

/**
 * same as AddressModal, but for Credit Card
 */
public class CreditCardAddressModal extends AddressModal implements TransportOnTaskCompleted.TransportValidationHandler {

    private CNEditText cardHolder;
    private CNUserCard card;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        title.setText(R.string.modal_c_title_address);
        LinearLayout addressForm = (LinearLayout) content.findViewById(R.id.ma_address_form);

        // Inflated with attachToRoot false so it can be inserted at index 0, above the address
        // fields.
        this.cardHolder = (CNEditText) getActivity().getLayoutInflater()
                .inflate(R.layout.modal_card_address_form, addressForm, false);

        this.cardHolder.setText(card.getCardHolderName());

        addressForm.addView(this.cardHolder, 0);

        getLayoutModule().onReady(new SimpleCallback() {
            @Override
            public void call() {
                prepareField(cardHolder, true);
            }
        });
        return dialog;
    }

    public void setCardholderError(){
        this.cardHolder.showError();
    }

    @Override
    protected void onConfirm() {
        card.setCardHolderName(this.cardHolder.getText().toString());
        super.onConfirm();
    }

    public void setCreditCard(CNUserCard card) {
        setAddress(card);
        // The card itself is passed as the address, so one object carries both the address and the
        // holder name.
        this.card = card;
    }

    @Override
    public boolean onValidationError(CNUpdateTransport updateTransport) {
        boolean handled = false;
        if (updateTransport.hasError("cardholder_name")) {
            setCardholderError();
            handled = true;
        }

        // The base handler always runs because it sits on the left of ||. The result is true if
        // either part handled an error.
        handled = super.onValidationError(updateTransport) || handled;
        return handled;
    }
}
