/*
 * Shows a fixed payment-declined alert whose English text is written inline rather than taken from
 * string resources, and returns itself.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;

/**
 * when we know that payment was declined
 */
public class GenericPaymentDeclinedMessage extends GenericErrorMessage {
    @Override
    public GenericPaymentDeclinedMessage showError(BaseActivity activity) {
        showMessage(activity, "Payment declined, please review your payment info.", "Payment Declined");
        return this;
    }
}
