/*
 * Loads the saved user from disk in the background, then continues on the main thread. It either
 * logs in through AppCredentialsController with a GoogleLoginTaskCallback or, if nothing was
 * loaded, calls that callback's onFail with LOGIN_FAILED followed by onComplete.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import android.os.AsyncTask;

import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.util.FailureReason;

/**
 * Logs the saved Google user in for the splash screen: reads the saved user off the main thread,
 * then logs in with its credentials and reports through GoogleLoginTaskCallback.
 */
public class GoogleLoginTask extends AsyncTask<Void, Void, Boolean> {
    final SplashScreenActivity activity;

    public GoogleLoginTask(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return AppCredentialsController.getInstance().getUser().loadFromDisk();
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        GoogleLoginTaskCallback callback = new GoogleLoginTaskCallback(this);
        if (loaded) {
            AppCredentialsController.getInstance().login(callback);
        } else {
            // onFail comes before onComplete, so the callback has the reason before it is told the
            // attempt is over.
            callback.onFail(FailureReason.LOGIN_FAILED);
            callback.onComplete();
        }
    }
}
