package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's Session. No Facebook login exists here, so no session is ever
 * opened and getActiveSession() stays null.
 */
public class Session {
    private static Session activeSession;

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Returns whether the session consumed the result; a session that never opened consumes none. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always false, whatever the arguments; the SDK returns true when it handled the result.
        return false;
    }
}
