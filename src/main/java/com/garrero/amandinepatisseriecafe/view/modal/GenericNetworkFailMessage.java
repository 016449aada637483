/*
 * Shows the network-failure alert from string resources on the given activity and returns itself,
 * so the caller can keep the dialog.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;

/**
 * Network error
 */
public class GenericNetworkFailMessage extends GenericErrorMessage {
    @Override
    public GenericNetworkFailMessage showError(BaseActivity activity) {
        showMessage(activity, R.string.modal_network_msg, R.string.modal_network);
        return this;
    }
}
