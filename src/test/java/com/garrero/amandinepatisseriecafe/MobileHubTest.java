/*
 * Drives the main hub screen under Robolectric against the harness server. The tests check the
 * restaurant shown, the map drawing, the order-type and time controls, the address dialogs, the
 * sidebar and the stale-data reload. Each test starts from a fresh process and opens the hub
 * through the splash screen. It then acts through small helpers: click and press fire a view and
 * let the looper run, dialog waits for a tagged fragment, and result hands a started screen's
 * answer back to the hub. The cart and credentials singletons are read to see what the hub stored.
 * The default time zone and the gms.unavailable property are process wide, so restore puts both
 * back after every test.
 */
package com.garrero.amandinepatisseriecafe;

import static com.garrero.amandinepatisseriecafe.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.support.v4.app.DialogFragment;
import android.view.*;
import android.widget.*;

import com.garrero.amandinepatisseriecafe.controller.app.*;
import com.garrero.amandinepatisseriecafe.model.*;
import com.garrero.amandinepatisseriecafe.view.mainscreens.*;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MobileHubTest {
    /**
     * Captured when the class loads, before any test runs at3am, so that restore can always bring
     * back the real zone.
     */
    private static final TimeZone TZ = TimeZone.getDefault();
    /**
     * The controller drives the hub's lifecycle for pause and resume, and hub is the instance that
     * is inspected; open sets both.
     */
    private ActivityController<MobileHubActivity> hc;
    private MobileHubActivity hub;
    /**
     * The singletons are fetched when each test instance is created; the tests change the user and
     * read the cart through them.
     */
    private final AppShoppingCartController cart = AppShoppingCartController.getInstance();
    private final AppCredentialsController creds = AppCredentialsController.getInstance();

    @BeforeClass
    public static void server() throws Exception {
        // One server serves every test in the class; each test still starts from freshProcess.
        startServer();
    }

    @Before
    public void fresh() {
        freshProcess();
    }

    @After
    public void restore() {
        System.clearProperty("gms.unavailable");
        TimeZone.setDefault(TZ);
    }

    /**
     * The hub is reached the way the app starts, from the splash screen to the next started
     * activity, rather than being built directly.
     */
    private void open() throws Exception {
        startSplash();
        hc = startNext(MobileHubActivity.class);
        hub = hc.get();
    }

    private void has(String s) {
        // All visible texts are joined with "|" so that adjacent views read as one string, such as
        // "Amandine Pearl District|1120 NW Couch St, Portland OR". Non-breaking spaces are dropped
        // so expected strings can be written plainly, and the failure message prints everything
        // that was found.
        String t = String.join("|", texts(hub.getWindow().getDecorView())).replace("\u00A0", "");
        assertTrue(t, t.contains(s));
    }

    private void click(int id) {
        hub.findViewById(id).performClick();
        // The one-second idle lets work posted by the click, such as dialogs and fragment
        // transactions, run before the next assertion.
        idle(1000);
    }

    private DialogFragment frag(String tag) {
        return (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View dialog(String tag) throws Exception {
        // A dialog fragment appears only after its transaction runs on the looper, so this waits
        // for the tag before reading the dialog's window.
        runUntil(() -> frag(tag) != null);
        return frag(tag).getDialog().getWindow().getDecorView();
    }

    private void press(String tag, int button) throws Exception {
        dialog(tag).findViewById(button).performClick();
        idle(500);
    }

    private void address(String state, String zip) throws Exception {
        View d = dialog("ADD ADDRESS");
        // The two arrays are parallel: ids[i] receives v[i]. Only the state and zip change between
        // calls, which lets a test vary what gets validated.
        int[] ids = {R.id.ma_street1, R.id.ma_city, R.id.ma_state, R.id.ma_zip};
        String[] v = {"1 Main St", "Portland", state, zip};
        for (int i = 0; i < 4; i++) ((EditText) d.findViewById(ids[i])).setText(v[i]);
        press("ADD ADDRESS", R.id.modal_base_yes);
    }

    private void device(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The provider is enabled and given a last known fix, so a read of the "gps" provider
        // returns l.
        shadowOf(lm).setProviderEnabled("gps", true);
        shadowOf(lm).setLastKnownLocation("gps", l);
    }

    /** The device's time zone set so that it is about 3 AM there: every restaurant but the first is closed. */
    private void at3am() {
        // This counts the minutes since UTC midnight and computes how far 3 AM lies ahead of it.
        // For example, at 14:00 UTC the minute count is 840, and 180 - 840 = -660, which floorMod
        // turns into 780.
        long off = Math.floorMod(180 - System.currentTimeMillis() / 60000 % 1440, 1440);
        // Offsets over 720 minutes are taken the other way round, so 780 becomes -660, a zone
        // eleven hours behind UTC where the clock reads 3:00. The minutes become milliseconds for
        // the raw offset.
        TimeZone.setDefault(new SimpleTimeZone((int) ((off > 720 ? off - 1440 : off) * 60000), "3AM"));
    }

    private Intent next(Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // checked once. The component's class name must match the expected type.
        Intent i = shadowOf(hub).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The hub, paused under the started screen as on a device, gets its result and resumes. */
    private void result(Intent request, Intent data) {
        // The hub is paused first so it gets the pause, result, resume order a real return has.
        // The idle lets work posted from the result run.
        hc.pause();
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, data);
        hc.resume();
        idle(500);
    }

    private void pick(int index) {
        // The selector starts MapActivity, and instead of running the map this answers with a
        // REST_INDEX extra holding index.
        click(R.id.mh_location_selector);
        result(next(MapActivity.class), new Intent().putExtra("REST_INDEX", index));
    }

    private GoogleMap map() {
        // The map fragment is found by its layout id; its map holds the markers, circles, polygons
        // and camera that the first test counts.
        return ((SupportMapFragment) hub.getSupportFragmentManager().findFragmentById(R.id.mh_map)).getMap();
    }

    private int index() {
        return hub.getAppData().getCurrentSelectedRestaurantIndex();
    }

    @Test
    public void showsRestaurantMapDistanceAndCloserShortcut() throws Exception {
        at3am();
        // With every café but the first closed and the device near it, the hub is expected to show
        // that café as the nearest, 1.4 miles away.
        device(45.5436, -122.6826);
        open();
        has("Amandine Pearl District|1120 NW Couch St, Portland OR");
        has("This is your nearest café (1.4 miles away)");
        assertEquals(2, map().getMarkers().size());
        assertEquals(1, map().getCircles().size());
        assertEquals(1, map().getPolygons().size());
        // The camera is expected to match the device's longitude exactly. Its latitude is compared
        // only within 1e-3 against a fixed value.
        assertEquals(-122.6826, map().getCameraPosition().target.longitude, 1e-6);
        assertEquals(45.5236, map().getCameraPosition().target.latitude, 1e-3);
        // Moving the fix and cycling pause and resume makes the hub look at the location again,
        // and it should now offer a closer café.
        device(45.5121, -122.6266);
        hc.pause().resume();
        has("A café is closer to you");
        // A non-null selected address is set so that the test can see switching cafés clear it.
        creds.getUser().setSelectedAddress(new CNUserAddress());
        click(R.id.mh_delivery_status_bar);
        // Taking the shortcut selects café 1. Because it is closed at 3 AM, the cart window is
        // LATER rather than now.
        assertEquals(1, index());
        assertEquals(CNTimeWindow.Relivance.LATER, cart.getTimeWindow().getRelivance());
        assertNull(creds.getUser().getSelectedAddress());
        has("Amandine Hawthorne|3512 SE Hawthorne Blvd");
        has("(less than a mile away)");
    }

    @Test
    public void withoutPlayServicesLinksToStoreAndListsLocations() throws Exception {
        // The property is set before open, so the hub starts in its no-services state; the status
        // bar then sends out an ACTION_VIEW intent.
        System.setProperty("gms.unavailable", "true");
        open();
        has("Google Play services are missing");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.mh_google_play_error_svg).getVisibility());
        click(R.id.mh_delivery_status_bar);
        assertEquals(Intent.ACTION_VIEW, shadowOf(hub).getNextStartedActivity().getAction());
        creds.getUser().setSelectedAddress(new CNUserAddress());
        click(R.id.mh_location_selector);
        // Without the map, the selector opens a plain list dialog; clicking row 2 selects café 2
        // and clears the selected address.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        idle(500);
        assertEquals(2, index());
        assertNull(creds.getUser().getSelectedAddress());
        has("Amandine Kitchen Beaverton|›|Available here: Delivery only");
    }

    @Test
    public void locationPickedOnMapShowsWithItsWindow() throws Exception {
        at3am();
        open();
        creds.getUser().setSelectedAddress(new CNUserAddress());
        click(R.id.mh_location_selector);
        Intent req = next(MapActivity.class);
        // Here MapActivity really runs from the request intent: row 3 is clicked in its list and
        // its own result intent is handed back, so the extra it writes is the one the hub reads.
        MapActivity m = Robolectric.buildActivity(MapActivity.class, req).setup().get();
        shadowOf((ListView) m.findViewById(R.id.map_list)).performItemClick(3);
        result(req, shadowOf(m).getResultIntent());
        assertEquals(3, index());
        assertNull(creds.getUser().getSelectedAddress());
        has("Amandine Kitchen St. Johns|›|Available here: Delivery only|Delivery Today at 10:00 AM");
    }

    @Test
    public void orderTypeButtonsAndRefusals() throws Exception {
        open();
        // Before any café is picked, both the pickup and delivery buttons show.
        has("PICKUP|DELIVERY");
        pick(1);
        // Café 1 takes only pickup, so its delivery wrapper is gone, yet clicking it still
        // produces the "Not available" dialog.
        assertEquals(View.GONE, hub.findViewById(R.id.mh_order_type_delivery_wrapper).getVisibility());
        has("Available here: Pickup only");
        // redirect_delivery is false: delivery where there is none says so
        click(R.id.mh_order_type_delivery_wrapper);
        press("Not available", R.id.modal_base_yes);
        pick(2);
        // Café 2 is the reverse: delivery only. Its pickup click gives a dialog that names the
        // delivery-only rule.
        assertEquals(View.GONE, hub.findViewById(R.id.mh_order_type_pickup_wrapper).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.mh_order_type_delivery_wrapper).getVisibility());
        click(R.id.mh_order_type_pickup_wrapper);
        assertTrue(texts(dialog("Not available")).contains("This café only takes delivery orders."));
    }

    @Test
    public void guestDeliveryAddressValidatedThenMenu() throws Exception {
        open();
        click(R.id.mh_order_type_delivery_wrapper);
        // The zip 97219 is refused with "Out of range", and the order type stays PICK_UP until an
        // address is accepted.
        address("OR", "97219");
        press("Out of range", R.id.modal_base_yes);
        assertEquals(CNOrderType.PICK_UP, cart.getOrderType());
        address("OR", "97209");
        // The address dialog closing marks acceptance; after that the cart switches to DELIVERY
        // with an ASAP time.
        runUntil(() -> frag("ADD ADDRESS") == null);
        assertEquals(CNOrderType.DELIVERY, cart.getOrderType());
        has("Delivery time: ASAP");
        hub.findViewById(R.id.mh_choose_items_wrapper).performClick();
        // The menu does not start at once: nothing is queued right after the click, so the test
        // waits until an activity is queued.
        assertNull(shadowOf(hub).peekNextStartedActivity());
        runUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        next(MenuActivity.class);
    }

    @Test
    public void loggedInAddressSavedThenConfirmedAndLogOut() throws Exception {
        // The nanoTime suffix keeps the email new on every run so account creation is not refused.
        // Waiting for login makes the hub open as a signed-in user.
        creds.setEmail("hub" + System.nanoTime() + "@example.com");
        creds.setPassword("secret1");
        creds.setName("Hub Tester");
        creds.createUser(null);
        runUntil(creds::isLoggedIn);
        open();
        click(R.id.mh_order_type_delivery_wrapper);
        // A full state name is refused with a "Please check" dialog, after which the state field
        // shows the error color.
        address("Oregon", "97209");
        press("Please check", R.id.modal_base_yes);
        assertEquals(hub.getColor(R.color.viewkit_error), ((TextView) dialog("ADD ADDRESS").findViewById(R.id.ma_state)).getCurrentTextColor());
        address("OR", "97209");
        runUntil(() -> cart.getOrderType() == CNOrderType.DELIVERY);
        // The accepted address is saved on the user, giving exactly one stored address.
        assertEquals(1, creds.getUser().getAddresses().length);
        click(R.id.mh_order_type_pickup_wrapper);
        assertEquals(CNOrderType.PICK_UP, cart.getOrderType());
        // With an address already saved, choosing delivery again asks to confirm that address
        // rather than asking for a new one.
        click(R.id.mh_order_type_delivery_wrapper);
        press("CONFIRM ADDRESS", R.id.modal_base_yes);
        runUntil(() -> cart.getOrderType() == CNOrderType.DELIVERY);
        // For a signed-in user the sidebar reads "Home|Log out". Its second option logs out, after
        // which the same slot reads "Sign up".
        click(R.id.base_left_button);
        has("Home|Log out");
        ((ViewGroup) hub.findViewById(R.id.sb_options)).getChildAt(1).performClick();
        assertFalse(creds.isLoggedIn());
        has("Home|Sign up");
    }

    @Test
    public void orderLaterWindowBecomesCartsAndNowReturns() throws Exception {
        open();
        has("Pickup time: ASAP");
        click(R.id.mh_time_later);
        Intent req = next(OrderLaterActivity.class);
        // OrderLaterActivity is built from the request, row 3 is chosen, and its real result is
        // returned. The cart must then hold a window with the same start as the TIME_WINDOW extra.
        OrderLaterActivity ol = Robolectric.buildActivity(OrderLaterActivity.class, req).setup().get();
        shadowOf((ListView) ol.findViewById(R.id.order_later_list)).performItemClick(3);
        Intent data = shadowOf(ol).getResultIntent();
        result(req, data);
        CNTimeWindow w = data.getParcelableExtra("TIME_WINDOW");
        assertEquals(w.getStartDate(), cart.getTimeWindow().getStartDate());
        // The label is built from the window's time context and its toString, and the Later text
        // takes the selected color.
        has("Pickup " + w.getTimeContext() + " at " + w);
        assertEquals(hub.getColor(R.color.mh_order_time_selected_text), ((TextView) hub.findViewById(R.id.mh_time_later_text)).getCurrentTextColor());
        // This uses a plain performClick, so the test waits until the hub unlocks before checking
        // that the window is back to NOW.
        hub.findViewById(R.id.mh_time_now).performClick();
        runUntil(() -> !hub.isLocked());
        assertEquals(CNTimeWindow.Relivance.NOW, cart.getTimeWindow().getRelivance());
        has("Pickup time: ASAP");
        click(R.id.mh_choose_items_wrapper);
        next(MenuActivity.class);
    }

    @Test
    public void closedAtOpeningOffersLaterWindowAndRefusesNow() throws Exception {
        at3am();
        // At 3 AM with the device near café 1, that café is selected and starts with a "Currently
        // closed" dialog offering a Later line.
        device(45.5121, -122.6266);
        open();
        assertEquals(1, index());
        assertTrue(String.join("|", texts(dialog("Currently closed"))).contains("|Later: "));
        // Now is refused with "Closed now". After that dialog is dismissed, the closed dialog's no
        // button opens OrderLaterActivity.
        click(R.id.mh_time_now);
        press("Closed now", R.id.modal_base_yes);
        press("Currently closed", R.id.modal_base_no);
        next(OrderLaterActivity.class);
    }

    @Test
    public void sidebarOpensFromMenuIconAndSignsUp() throws Exception {
        open();
        click(R.id.base_left_button);
        // The options list sits inside the sidebar's container, whose visibility shows whether the
        // sidebar is open; while logged out, the second option leads to sign-up.
        assertEquals(View.VISIBLE, ((View) hub.findViewById(R.id.sb_options).getParent()).getVisibility());
        ((ViewGroup) hub.findViewById(R.id.sb_options)).getChildAt(1).performClick();
        next(SignupActivity.class);
    }

    @Test
    public void staleDataReloadsUnderLoadingDialog() throws Exception {
        open();
        CNRestaurant[] before = hub.getAppData().getRestaurants();
        // 31 minutes of idle pass while the hub is paused. On resume a RefreshingData fragment
        // must show, and once it is gone the restaurants array must be a different instance, since
        // assertNotSame compares identity.
        hc.pause();
        idle(31 * 60000);
        hc.resume();
        assertNotNull(frag("RefreshingData"));
        runUntil(() -> frag("RefreshingData") == null);
        assertNotSame(before, hub.getAppData().getRestaurants());
    }
}
