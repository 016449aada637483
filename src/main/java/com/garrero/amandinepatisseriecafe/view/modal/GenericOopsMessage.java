/*
 * Shows the generic oops alert from string resources on the given activity and returns itself, so
 * the caller can keep the dialog.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;

/**
 * Generic "oops" error
 */
public class GenericOopsMessage extends GenericErrorMessage {
    @Override
    public GenericOopsMessage showError(BaseActivity activity) {
        showMessage(activity, R.string.modal_oops_msg, R.string.modal_oops);
        return this;
    }
}
