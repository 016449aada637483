package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging. register() hands out this device's registration key: made
 * once and kept in the app's SharedPreferences "gcm_stub", so it stays the same across starts.
 */
public class GoogleCloudMessaging {
    private static final String KEY = "registration_id";
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** Blocks like the real call; the sender ids do not change the key. */
    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences("gcm_stub", Context.MODE_PRIVATE);
            String key = prefs.getString(KEY, null);
            if (key == null) {
                // The key is made locally and register() never fails, unlike GCM, which asks its
                // server and may throw IOException.
                key = "stub-" + UUID.randomUUID();
                prefs.edit().putString(KEY, key).commit();
            }
            return key;
        }
    }
}
