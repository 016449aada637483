/*
 * Base for one-call error alerts: each subclass shows its message on an activity and returns
 * itself.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;

/**
 * One line alerts
 */
public abstract class GenericErrorMessage extends MessageDialog {

    public abstract GenericErrorMessage showError(BaseActivity activity);
}
