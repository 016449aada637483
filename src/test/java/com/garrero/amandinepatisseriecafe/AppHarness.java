package com.garrero.amandinepatisseriecafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.controller.app.AppDataController;
import com.garrero.amandinepatisseriecafe.controller.app.AppShoppingCartController;
import com.garrero.amandinepatisseriecafe.model.CNOrderType;
import com.garrero.amandinepatisseriecafe.view.mainscreens.MobileHubActivity;
import com.garrero.amandinepatisseriecafe.view.mainscreens.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts stubs/server for the tests and the run, and drives the app the way a device would. */
public final class AppHarness {
    /** The port of the server the app's `server_url` setting names. */
    static final int PORT = port();
    private static Process server;

    private AppHarness() { }

    /** Starts stubs/server once (kept for the whole JVM) unless one already listens on the port. */
    public static synchronized void startServer() throws Exception {
        if (server != null || listening()) return;
        ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js");
        pb.environment().put("PORT", String.valueOf(PORT));
        pb.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log"));
        server = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 10000;
        while (!listening()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("stubs/server did not start");
            Thread.sleep(50);
        }
    }

    private static int port() {
        try {
            String xml = new String(Files.readAllBytes(new File("src/main/res/values/settings.xml").toPath()), "UTF-8");
            Matcher m = Pattern.compile("localhost:(\\d+)").matcher(xml);
            m.find();
            return Integer.parseInt(m.group(1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's singletons outlive a test in this JVM: put them back as a new process has them. */
    public static void freshProcess() {
        AppCredentialsController.getInstance().reset();
        AppShoppingCartController.getInstance().setOrderType(CNOrderType.PICK_UP);
        AppShoppingCartController.getInstance().setOrderTimeWindow(null);
        AppDataController.getInstance().setCurrentSelectedRestaurantIndex(0);
        // Animations a test left running would hold nineoldandroids' frame loop in the next one.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    private static boolean listening() {
        try (Socket s = new Socket("localhost", PORT)) { return true; } catch (Exception e) { return false; }
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for the given time of the app's clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the launcher activity the way the manifest names it and gives it the window focus. */
    public static ActivityController<SplashScreenActivity> startSplash() {
        // Frames run only as the clock is moved on, so the endless loading wheel can't hold the looper.
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle(100);
        c.windowFocusChanged(true);
        return c;
    }

    /** Waits for the activity the app started next, and starts it as a device would. */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> type) throws Exception {
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!type.getName().equals(next.getComponent().getClassName())) throw new AssertionError("started " + next);
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        idle(100);
        c.windowFocusChanged(true);
        idle(500);
        return c;
    }

    /** From the launcher into the hub. */
    public static MobileHubActivity startToHub() throws Exception {
        startSplash();
        return startNext(MobileHubActivity.class).get();
    }

    /** The texts of the visible text views under a view, in drawing order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The first restaurant's name in the server's data. */
    public static String firstRestaurantName() throws Exception {
        String json = new String(Files.readAllBytes(new File("stubs/server/restaurants.json").toPath()), "UTF-8");
        return new org.json.JSONArray(json.substring(json.indexOf('['))).getJSONObject(0).getString("name");
    }
}
