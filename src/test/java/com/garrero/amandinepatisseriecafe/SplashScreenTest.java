/*
 * Robolectric tests that launch the app through AppHarness against a local HTTP server on
 * AppHarness.PORT and check what the splash screen does before the hub opens. The server starts
 * once per class and again after every test, because some tests stop it or bind its port with
 * their own HttpServer in fake. Each test begins from AppHarness.freshProcess() with an empty
 * image cache. Sign-ups go through the AppCredentialsController singleton, and the user it saves
 * is what the next start reads back.
 */
package com.garrero.amandinepatisseriecafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;

import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;
import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.model.CNUser;
import com.garrero.amandinepatisseriecafe.util.FailureReason;
import com.garrero.amandinepatisseriecafe.util.OnTaskCompleted;
import com.garrero.amandinepatisseriecafe.view.mainscreens.MobileHubActivity;
import com.garrero.amandinepatisseriecafe.view.mainscreens.SplashScreenActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

/** The splash screen's jobs, from the launcher against stubs/server (or a stand-in on its port). */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Fetched when JUnit builds the test instance, which is before fresh() runs; JUnit builds a
     * new instance for every test.
     */
    private final AppCredentialsController creds = AppCredentialsController.getInstance();
    private HttpServer fake;
    /** Restaurant downloads the stand-in server has answered. */
    private volatile int requests;

    @BeforeClass
    public static void server() throws Exception {
        AppHarness.startServer();
    }

    @Before
    public void fresh() {
        AppHarness.freshProcess();
        GarreRoApplication.getImageCache().evictAll();
    }

    @After
    public void restore() throws Exception {
        System.clearProperty("gms.unavailable");
        // The fake server must release the port before the harness server is started on it again.
        if (fake != null) fake.stop(0);
        AppHarness.startServer();
    }

    @Test
    public void firstStartRegistersPushKeyLogsAndOpensHubLoggedOut() throws Exception {
        assertFalse(AppHarness.startToHub().getAppCreds().isLoggedIn());
        URL tokens = new URL("http://localhost:" + AppHarness.PORT + "/api/device_tokens");
        // Polls the server's device token list until it holds the key the GCM stub saved in
        // preferences "gcm_stub". The quotes make the key match only as a whole JSON string, and
        // the "\A" delimiter reads the whole response as one token.
        AppHarness.runUntil(() -> new Scanner(tokens.openStream()).useDelimiter("\\A").next().contains("\""
                + app.getSharedPreferences("gcm_stub", 0).getString("registration_id", "?") + "\""));
        // A second start in the same test: the install event must still count once, while
        // app_started counts once per start.
        AppHarness.startToHub();
        assertEquals(1, logged("version_number_installs "));
        assertEquals(2, logged("app_started "));
    }

    private long logged(String event) {
        // Counts AnalyticHooks log lines that begin with event; callers end the prefix with a
        // space so that longer event names sharing it are not counted.
        return ShadowLog.getLogsForTag("AnalyticHooks").stream().filter(l -> l.msg.startsWith(event)).count();
    }

    /** Signs up; afterwards only the saved user holds the session, as at a new process's start. */
    private String signUp(boolean google) throws Exception {
        // nanoTime gives a new address on every call, since the server keeps running across tests.
        creds.setEmail("u" + System.nanoTime() + "@example.com");
        creds.setPassword("secret1");
        creds.setName("Ann Smith");
        creds.getUser().getCredentials().setGoogleLogin(google);
        creds.createUser(new OnTaskCompleted() {
            public void onSuccess() { }
            public void onFail(FailureReason reason) { }
            public void onComplete() { }
        });
        AppHarness.runUntil(creds::isLoggedIn);
        String token = creds.getUser().getCredentials().getToken();
        // Clearing the in-memory token leaves only what was saved to disk to restore the session;
        // the returned token lets callers check that the next start got a new one.
        creds.getUser().getCredentials().setToken(null);
        return token;
    }

    private void assertReset() {
        CNUser saved = new CNUser();
        // The reset user must still be on disk, logged out there and in memory, with its email
        // emptied.
        assertTrue(saved.loadFromDisk());
        assertFalse(saved.isLoggedIn() || creds.isLoggedIn());
        assertEquals("", saved.getCredentials().getEmail());
    }

    @Test
    public void savedUserIsLoggedInAgainOrResetWhenRefused() throws Exception {
        String token = signUp(false);
        assertTrue(AppHarness.startToHub().getAppCreds().isLoggedIn());
        assertNotEquals(token, creds.getUser().getCredentials().getToken());

        // Saving a wrong password makes the server refuse the next start's login, and that start
        // must log out and reset the user.
        creds.setPassword("changed");
        creds.getUser().saveToDisk();
        assertFalse(AppHarness.startToHub().getAppCreds().isLoggedIn());
        assertReset();
    }

    @Test
    public void savedGoogleUserLogsInOrIsResetWhenConnectionFails() throws Exception {
        String token = signUp(true);
        assertTrue(AppHarness.startToHub().getAppCreds().isLoggedIn());
        assertNotEquals(token, creds.getUser().getCredentials().getToken());

        // The GooglePlayServicesUtil stub now reports services missing, so a connect through the
        // GoogleApiClient stub fails and the start must reset the user.
        System.setProperty("gms.unavailable", "true");
        assertFalse(AppHarness.startToHub().getAppCreds().isLoggedIn());
        assertReset();
    }

    private DialogFragment shown(SplashScreenActivity s, int title) throws Exception {
        // Dialogs are found by their title text used as the fragment tag; the wait lasts until
        // that fragment is added.
        String tag = app.getString(title);
        AppHarness.runUntil(() -> s.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) s.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void confirmNetworkMessageCloses() throws Exception {
        SplashScreenActivity s = AppHarness.startSplash().get();
        // Pressing yes on the network dialog and then idling for 100 ms must finish the splash.
        shown(s, R.string.modal_network).getDialog().findViewById(R.id.modal_base_yes).performClick();
        AppHarness.idle(100);
        assertTrue(s.isFinishing());
    }

    @Test
    public void noConnectionOrNoServerShowsNetworkMessageThatClosesSplash() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        confirmNetworkMessageCloses();
        // The network is restored before the server is stopped, so the second case fails only for
        // lack of a server; restore() starts the server again.
        shadowOf(cm).setActiveNetworkInfo(net);
        AppHarness.stopServer();
        confirmNetworkMessageCloses();
    }

    /** Starts the splash against a stand-in server giving every request this answer. */
    private SplashScreenActivity splashAgainst(int code, String body) throws Exception {
        // Both the harness server and any earlier fake server must be stopped first, or binding
        // the same port fails.
        AppHarness.stopServer();
        if (fake != null) fake.stop(0);
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", AppHarness.PORT), 0);
        fake.createContext("/", x -> {
            // Only paths ending in /restaurants are counted, but every path gets the same code and
            // body.
            if (x.getRequestURI().getPath().endsWith("/restaurants")) requests++;
            x.sendResponseHeaders(code, body.length());
            x.getResponseBody().write(body.getBytes());
            x.close();
        });
        fake.start();
        return AppHarness.startSplash().get();
    }

    /** The no-restaurants message is left open: closing it ends the process. */
    @Test
    public void serverFailureShowsOopsAndEmptyListNoRestaurants() throws Exception {
        // A 500 shows the oops dialog. A 200 with an empty list shows the no-restaurants dialog,
        // and no activity, the hub included, is started.
        shown(splashAgainst(500, "{}"), R.string.modal_oops);
        shown(splashAgainst(200, "{\"restaurants\":[]}"), R.string.modal_no_restaurants_title);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void focusLostAndRegainedWhileLoadingDownloadsOnce() throws Exception {
        SplashScreenActivity s = splashAgainst(200, "{\"restaurants\":[]}");
        s.onWindowFocusChanged(false);
        s.onWindowFocusChanged(true);
        shown(s, R.string.modal_no_restaurants_title);
        // Sleeping in real time and then idling gives any second download time to reach the server
        // before the count is checked.
        Thread.sleep(500);
        AppHarness.idle(500);
        assertEquals(1, requests);
    }

    @Test
    public void knownLocationSelectsNearestRestaurantWhenLoggedOut() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location near1 = new Location(LocationManager.GPS_PROVIDER);
        near1.setLatitude(45.5121);
        near1.setLongitude(-122.6300);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, near1);
        signUp(false);
        // While logged in, the start keeps index 0; after creds.reset(), the start picks by the
        // GPS fix, and the test expects index 1 for this point.
        assertEquals(0, AppHarness.startToHub().getAppData().getCurrentSelectedRestaurantIndex());
        creds.reset();
        assertEquals(1, AppHarness.startToHub().getAppData().getCurrentSelectedRestaurantIndex());
    }

    @Test
    public void nextScreenShowsBackgroundBlurredFromSplashImage() throws Exception {
        MobileHubActivity hub = AppHarness.startToHub();
        Bitmap blur = GarreRoApplication.getImageCache().get("Blur");
        // The blurred bitmap must be a different bitmap from the pre-blur one, and the hub's base
        // background must be that same cached instance.
        assertNotSame(GarreRoApplication.getImageCache().get("PreBlur"), blur);
        assertSame(blur, ((BitmapDrawable) hub.findViewById(R.id.base).getBackground()).getBitmap());
    }
}
