/*
 * Forwards the outcome of a GoogleLoginTask to the splash activity it holds. Success opens the
 * mobile hub, failure resets the user and then opens the hub, and completion does nothing.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import com.garrero.amandinepatisseriecafe.util.FailureReason;
import com.garrero.amandinepatisseriecafe.util.OnTaskCompleted;

class GoogleLoginTaskCallback implements OnTaskCompleted {
    final GoogleLoginTask task;
    
    GoogleLoginTaskCallback(final GoogleLoginTask caller) {
        task = caller;
    }
    
    @Override
    public void onSuccess() {
        task.activity.showMobileHub();
    }

    @Override
    public void onFail(FailureReason reason) {
        task.activity.userRefreshFailed();

    }

    @Override
    public void onComplete() {

    }

}
