/*
 * Tests SignupActivity against the harness server. They cover the button's enabling rule, the
 * local field checks, the server's refusals, network and server failures, the terms and privacy
 * links, and the analytics events written under the AnalyticHooks log tag. Each test starts the
 * server and a fresh process. It then binds the four fields, either by building the screen
 * directly or by starting it from the hub's sidebar, and types through submit. Emails carry a
 * nanoTime suffix so each sign-up counts as a new account unless a test reuses one on purpose.
 */
package com.garrero.amandinepatisseriecafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.view.extension.CNEditText;
import com.garrero.amandinepatisseriecafe.view.mainscreens.MobileHubActivity;
import com.garrero.amandinepatisseriecafe.view.mainscreens.SignupActivity;
import com.sun.net.httpserver.HttpServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private final AppCredentialsController creds = AppCredentialsController.getInstance();
    private ActivityController<SignupActivity> c;
    private SignupActivity a;
    private CNEditText name, email, pass1, pass2;

    @Before
    public void fresh() throws Exception {
        // The server is started before every test here. unreachableAndServerErrorMessages stops it
        // and restarts it in its finally block.
        AppHarness.startServer();
        AppHarness.freshProcess();
    }

    private void open(Intent intent) {
        // Frames are paused, so layout runs through the idle that follows.
        ShadowChoreographer.setPaused(true);
        c = Robolectric.buildActivity(SignupActivity.class, intent).setup();
        AppHarness.idle(500);
        bind(c.get());
    }

    /**
     * Each field is looked up once; when the screen is started from the hub instead of open, bind
     * runs on that instance.
     */
    private void bind(SignupActivity s) {
        a = s;
        name = a.findViewById(R.id.signup_name);
        email = a.findViewById(R.id.signup_email);
        pass1 = a.findViewById(R.id.signup_password1);
        pass2 = a.findViewById(R.id.signup_password2);
    }

    private void submit(String n, String e, String p1, String p2) {
        name.setText(n);
        email.setText(e);
        pass1.setText(p1);
        pass2.setText(p2);
        a.findViewById(R.id.login_signup_wrapper).performClick();
    }

    private java.util.List<String> dialog(int title) throws Exception {
        String tag = a.getString(title);
        // A dialog's tag is its title string, so the test waits for that fragment before reading
        // the latest dialog's texts.
        AppHarness.runUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AppHarness.idle(100);
        return AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String mail() { return "ann" + System.nanoTime() + "@example.com"; }

    private static boolean logged(String event) {
        // An event counts as logged when a message begins with its name followed by a space.
        return ShadowLog.getLogsForTag("AnalyticHooks").stream().anyMatch(l -> l.msg.startsWith(event + " "));
    }

    /** Hub sidebar , Sign up , good input: logged in, closed, logged; the next start logs in again. */
    @Test
    public void signupFromHubLogsInAndNextStartRefreshesIt() throws Exception {
        MobileHubActivity hub = AppHarness.startToHub();
        hub.findViewById(R.id.base_left_button).performClick();
        AppHarness.idle(500);
        View signup = ((ViewGroup) hub.findViewById(R.id.sb_options)).getChildAt(1);
        // Signed out, the sidebar's second option is Sign up.
        assertEquals(hub.getString(R.string.sb_signup), AppHarness.texts(signup).get(0));
        signup.performClick();
        bind(AppHarness.startNext(SignupActivity.class).get());
        submit("Ann Lee", mail(), "secret1", "secret1");
        // A good sign-up logs the user in and finishes the screen.
        AppHarness.runUntil(a::isFinishing);
        assertTrue(creds.isLoggedIn());
        assertTrue(logged("not_before_cart_signup"));
        String token = creds.getUser().getCredentials().getToken();
        AppHarness.startToHub();
        assertTrue(creds.isLoggedIn());
        // Starting again to the hub must log in afresh, giving a new token.
        assertNotEquals(token, creds.getUser().getCredentials().getToken());
    }

    @Test
    public void buttonNeedsAllFieldsAndEnterSubmits() throws Exception {
        open(null);
        View b = a.findViewById(R.id.login_signup_wrapper);
        submit("Ann Lee", mail(), "secret1", "");
        // The button is clickable only while all four fields are filled.
        assertFalse(b.isClickable());
        pass2.setText("secret1");
        assertTrue(b.isClickable());
        name.setText("");
        assertFalse(b.isClickable());
        name.setText("Ann Lee");
        // An editor action on the second password submits like the button does.
        pass2.onEditorAction(EditorInfo.IME_NULL);
        AppHarness.runUntil(a::isFinishing);
        assertTrue(creds.isLoggedIn());
    }

    @Test
    public void localChecksMarkEachFieldAndSendNothing() {
        open(null);
        // Every field breaks a local rule here: a one-word name, no @ in the email, and passwords
        // that differ.
        submit("Ann", "ann.example.com", "secret1", "secret2");
        assertEquals(a.getString(R.string.error_name), name.getError().toString());
        assertEquals(a.getString(R.string.error_invalid_email), email.getError().toString());
        assertEquals(a.getString(R.string.error_passwords_dont_match), pass1.getError().toString());
        assertEquals(a.getColor(R.color.viewkit_error), pass2.getCurrentTextColor());
        assertEquals(a.getColor(R.color.viewkit_error), ((TextView) a.findViewById(R.id.signup_pass2_icon)).getCurrentTextColor());
        // An empty username and an unlocked screen show that nothing was sent.
        assertEquals("", creds.getUsername());
        assertFalse(a.isLocked());
    }

    /** Email taken, short password: the fields show the server's messages, a dialog the whole. */
    @Test
    public void serverRefusalMarksFieldsAndShowsFullMessage() throws Exception {
        String mail = mail(), taken = "This email is already registered.", shortPass = "Password must be at least 6 characters.";
        open(null);
        submit("Ann Lee", mail, "secret1", "secret1");
        // The first sign-up registers the email; the process is then reset so the second attempt
        // meets it as taken.
        AppHarness.runUntil(a::isFinishing);
        AppHarness.freshProcess();
        open(null);
        submit("Ann Lee", mail, "abc", "abc");
        // The dialog joins both server messages with a space, while each field shows only its own
        // message.
        assertTrue(dialog(R.string.signup_error).contains(taken + " " + shortPass));
        assertEquals(taken, email.getError().toString());
        assertEquals(shortPass, pass1.getError().toString());
        assertNull(name.getError());
        assertFalse(creds.isLoggedIn());
    }

    @Test
    public void unreachableAndServerErrorMessages() throws Exception {
        open(null);
        // With the server stopped, the first submit must give the network dialog.
        AppHarness.stopServer();
        HttpServer s = null;
        try {
            submit("Ann Lee", mail(), "secret1", "secret1");
            assertTrue(dialog(R.string.modal_network).contains(a.getString(R.string.modal_network_msg)));
            AppHarness.runUntil(() -> !a.isLocked());
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", AppHarness.PORT), 0);
            // A server on the same port answers every path with status 500 and no body, which must
            // give the oops dialog.
            s.createContext("/", x -> { x.sendResponseHeaders(500, -1); x.close(); });
            s.start();
            a.findViewById(R.id.login_signup_wrapper).performClick();
            assertTrue(dialog(R.string.modal_oops).contains(a.getString(R.string.modal_oops_msg)));
        } finally {
            if (s != null) s.stop(0);
            AppHarness.startServer();
        }
    }

    /** Terms, privacy; leaving the app and back log their events by entry path. */
    @Test
    public void termsPrivacyLeavingAndBack() {
        // The extra puts the screen on the before-cart path, which is what the logged event names
        // include.
        open(new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class).putExtra("BEFORE-CART-LOGIN-REQUIRED", true));
        a.findViewById(R.id.signup_terms_link1).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(a.getString(R.string.url_terms), terms.getDataString());
        // Pause and resume mimic coming back from the browser before the second link is clicked.
        c.pause().resume();
        a.findViewById(R.id.signup_terms_link2).performClick();
        assertEquals(a.getString(R.string.url_privacy), shadowOf(a).getNextStartedActivity().getDataString());
        // Leaving the app and pressing back each log their own event, and back finishes the
        // screen.
        c.userLeaving();
        assertTrue(logged("before_cart_close_app_at_signup"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(logged("before_cart_leave_signup_screen"));
    }
}
