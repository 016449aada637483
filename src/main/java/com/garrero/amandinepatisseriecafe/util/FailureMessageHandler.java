/*
 * Turns a FailureReason into a dialog on the given activity. A server refusal shows the caller's
 * own message and title resources, and each other reason shows one generic dialog. Whichever
 * dialog appears, an optional callback is hooked to its dismissal, so callers can continue once
 * the user closes it.
 */
package com.garrero.amandinepatisseriecafe.util;

import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;
import com.garrero.amandinepatisseriecafe.view.modal.BaseModal;
import com.garrero.amandinepatisseriecafe.view.modal.GenericNetworkFailMessage;
import com.garrero.amandinepatisseriecafe.view.modal.GenericOopsMessage;
import com.garrero.amandinepatisseriecafe.view.modal.GenericSessionTimeoutMessage;
import com.garrero.amandinepatisseriecafe.view.modal.MessageDialog;

/** Shows the message that fits a failed task on an activity. */
public class FailureMessageHandler {

    private final BaseActivity activity;

    public FailureMessageHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A server refusal shows the given message and title resources (read only then); other
     * reasons show their generic message. fail, which may be null, runs when the message closes.
     */
    public void handleFailure(FailureReason reason, int message, int title, final SimpleCallback fail) {
        MessageDialog dialog;
        // LOGIN_FAILED and SERVER_ERROR have no branch of their own and land in the final generic
        // one.
        if (reason == FailureReason.SERVER_SIDE_VALIDATION_ERROR) {
            dialog = new MessageDialog();
            dialog.showMessage(activity, message, title);
        } else if (reason == FailureReason.NETWORK_CONNECTION_FAILED) {
            dialog = new GenericNetworkFailMessage().showError(activity);
        } else if (reason == FailureReason.SESSION_TIMEOUT) {
            dialog = new GenericSessionTimeoutMessage().showError(activity);
        } else {
            dialog = new GenericOopsMessage().showError(activity);
        }
        if (fail != null) {
            // The listener is attached after the dialog is shown; with fail null, closing the
            // dialog runs nothing extra.
            dialog.setOnDismissListener(new BaseModal.OnDismissListener() {
                @Override
                public void onDismiss() {
                    fail.call();
                }
            });
        }
    }
}
