/*
 * Turns analytics events into info-level log lines under one tag. A whole event object is logged
 * through its toString, and each signup-screen hook logs its own event name with the time passed
 * in.
 */
package com.garrero.amandinepatisseriecafe.controller;

import android.util.Log;

import com.garrero.amandinepatisseriecafe.model.BaseAnalyticData;

/** Analytics events; there is no analytics service, so each is written to the log. */
public class AnalyticHooks {

    private static final String TAG = "AnalyticHooks";

    public static void handleAnalyticData(BaseAnalyticData data) {
        Log.i(TAG, data.toString());
    }

    /**
     * Each before/not-before pair differs only in the event name it writes; nothing else is
     * recorded.
     */
    public static void onBeforeCartSignup(long activeTime) {
        log("before_cart_signup", activeTime);
    }

    public static void onNotBeforeCartSignup(long activeTime) {
        log("not_before_cart_signup", activeTime);
    }

    public static void onBeforeCartLeaveSignupScreen(long activeTime) {
        log("before_cart_leave_signup_screen", activeTime);
    }

    public static void onNotBeforeCartLeaveSignupScreen(long activeTime) {
        log("not_before_cart_leave_signup_screen", activeTime);
    }

    public static void onBeforeCartCloseAppAtSignup(long activeTime) {
        log("before_cart_close_app_at_signup", activeTime);
    }

    public static void onNotBeforeCartCloseAppAtSignup(long activeTime) {
        log("not_before_cart_close_app_at_signup", activeTime);
    }

    private static void log(String event, long activeTime) {
        // Gives lines such as "before_cart_signup after 42 s"; the "s" is fixed text, so
        // activeTime shows as seconds whatever unit the caller uses.
        Log.i(TAG, event + " after " + activeTime + " s");
    }
}
