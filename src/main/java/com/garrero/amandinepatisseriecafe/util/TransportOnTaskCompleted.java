/*
 * Base completion handler for update requests that carry a CNUpdateTransport. onFail separates a
 * refusal from every other failure: the refusal lets an optional handler mark fields and then
 * shows the transport's message, while the others go to FailureMessageHandler. onSuccess and
 * onComplete do nothing here.
 */
package com.garrero.amandinepatisseriecafe.util;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.model.CNUpdateTransport;
import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;
import com.garrero.amandinepatisseriecafe.view.modal.MessageDialog;

/**
 * Ends a CNUpdateTransport: a server refusal goes to the validation handler first, then the
 * server's message shows; other failures show their generic message. Subclasses act on success.
 */
public class TransportOnTaskCompleted implements OnTaskCompleted {

    /** Marks the fields the server refused; true when any was. */
    public interface TransportValidationHandler {
        boolean onValidationError(CNUpdateTransport updateTransport);
    }

    private final BaseActivity activity;
    private final CNUpdateTransport transport;
    private TransportValidationHandler validationHandler;

    public TransportOnTaskCompleted(BaseActivity activity, CNUpdateTransport transport) {
        this.activity = activity;
        this.transport = transport;
    }

    /**
     * Returns this, so the handler can be set in the same expression that creates the object.
     */
    public TransportOnTaskCompleted setOnValidationFailHandler(TransportValidationHandler handler) {
        validationHandler = handler;
        return this;
    }

    @Override
    public void onSuccess() {
        // nothing to show; subclasses use the saved data
    }

    @Override
    public void onFail(FailureReason reason) {
        if (reason != FailureReason.SERVER_SIDE_VALIDATION_ERROR) {
            // message and title are only read for a refusal
            new FailureMessageHandler(activity).handleFailure(reason, 0, 0, null);
            return;
        }
        if (validationHandler != null) {
            // The boolean result is ignored; the message shows whether or not any field was
            // marked.
            validationHandler.onValidationError(transport);
        }
        // The text comes from the transport and the title from a fixed string resource.
        MessageDialog.show(activity, transport.getMessage(), activity.getString(R.string.transport_error_title));
    }

    @Override
    public void onComplete() {
        // nothing to end here; subclasses may override
    }
}
