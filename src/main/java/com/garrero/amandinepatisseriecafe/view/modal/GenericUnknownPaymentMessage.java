package com.garrero.amandinepatisseriecafe.view.modal;

import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;

/**
 * When we don't know whether the payment was successful
 */
public class GenericUnknownPaymentMessage extends GenericErrorMessage {
    @Override
    public GenericUnknownPaymentMessage showError(BaseActivity activity) {
        // Text and title are fixed English strings, not resources, so they are not translated.
        showMessage(activity, "We can't access your payment status, please check your emails.", "Unknown Error");
        return this;
    }
}
