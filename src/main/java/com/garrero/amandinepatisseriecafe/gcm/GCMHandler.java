/*
 * Asks Google Cloud Messaging for a registration key on a background thread, using the sender id
 * from resources, and hands the outcome to the caller's ApplyRegId on the main thread. The
 * application context must already be set, because it is read when the call is made.
 */
package com.garrero.amandinepatisseriecafe.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/** Gets this device's push registration key off the main thread. */
public class GCMHandler {

    /**
     * Exactly one of the two methods is called for each request.
     */
    public interface ApplyRegId {
        void onRegIdObtained(String regId);

        void cancelRegistration();
    }

    /** Reports the key, or cancelRegistration when it could not be had, on the main thread. */
    public static void getGCMRegistrationKey(final ApplyRegId apply) {
        final Context context = GarreRoApplication.getContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String key) {
                if (key == null) {
                    apply.cancelRegistration();
                } else {
                    apply.onRegIdObtained(key);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
