/*
 * Runs the app's start once under Robolectric: it starts the stub server, opens the launcher
 * activity, lets 300 ms of app time pass, then records that activity and the hub it opens next.
 * For each it prints the visible texts and draws the window into a PNG under target. The
 * qualifiers give a 360 x 640 dp screen at xhdpi, which is 720 x 1280 px, and native graphics mode
 * draws real pixels.
 */
package com.garrero.amandinepatisseriecafe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garrero.amandinepatisseriecafe.view.mainscreens.MobileHubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (the host): stubs/server, then the launcher activity, then the hub it
 * opens. Prints what each screen shows and writes target/<screen>.png. Not a test: it asserts nothing.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHarness.startServer();
        Activity splash = AppHarness.startSplash().get();
        AppHarness.idle(300);
        show("splash", splash);
        show("hub", AppHarness.startNext(MobileHubActivity.class).get());
    }

    private static void show(String name, Activity activity) throws Exception {
        View v = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") shows: "
                + AppHarness.texts(v));
        // Sized from the decor view's laid-out size; a view not yet laid out has width 0, which
        // makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: target/" + name + ".png");
    }
}
