/*
 * Resets the activity's stored credentials before showing the session-timeout alert, so they are
 * already cleared when the alert appears. Returns itself.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;

/**
 * When session is timed out
 */
public class GenericSessionTimeoutMessage extends GenericErrorMessage {
    @Override
    public GenericErrorMessage showError(BaseActivity activity) {
        activity.getAppCreds().reset();
        showMessage(activity, R.string.modal_session_mesg, R.string.modal_session_time_out);
        return this;

    }
}
