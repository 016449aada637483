/*
 * Checks one full launch: with the server up and the process state reset before each test, the
 * launcher reaches the hub, which selects index 0 and shows the first restaurant's name in its
 * view tree.
 */
package com.garrero.amandinepatisseriecafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrero.amandinepatisseriecafe.view.mainscreens.MobileHubActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() throws Exception {
        // Started once per class; no test here stops it.
        AppHarness.startServer();
    }

    @Before
    public void fresh() {
        AppHarness.freshProcess();
    }

    /** The launcher loads the restaurants from the server and opens the hub on the first one. */
    @Test
    public void launcherOpensHubWithFirstRestaurant() throws Exception {
        MobileHubActivity hub = AppHarness.startToHub();
        assertEquals(0, hub.getAppData().getCurrentSelectedRestaurantIndex());
        assertTrue(AppHarness.texts(hub.getWindow().getDecorView()).contains(AppHarness.firstRestaurantName()));
    }
}
