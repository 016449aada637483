/*
 * Exercises the app's modal dialogs inside a live MenuActivity, checking the text each modal
 * shows, its listener calls, its input formatting and validation, its drawn card art and its
 * sizing on a small screen. Each test gets a fresh process and a new host. Choreographer frames
 * are paused, so layout and drawing only advance through the harness idle and runUntil calls.
 * Modals are shown through show, which tags each one with its own toString, and listen records
 * confirm, cancel and dismiss into calls in the order they fire. Some tests sign up a user on the
 * harness server first, because the server-side checks and the order confirmation need account
 * data.
 */
package com.garrero.amandinepatisseriecafe;

import static com.garrero.amandinepatisseriecafe.AppHarness.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.*;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.*;
import android.view.*;
import android.widget.*;

import com.garrero.amandinepatisseriecafe.controller.app.*;
import com.garrero.amandinepatisseriecafe.controller.network.*;
import com.garrero.amandinepatisseriecafe.model.*;
import com.garrero.amandinepatisseriecafe.util.*;
import com.garrero.amandinepatisseriecafe.view.customdraw.*;
import com.garrero.amandinepatisseriecafe.view.extension.*;
import com.garrero.amandinepatisseriecafe.view.mainscreens.*;
import com.garrero.amandinepatisseriecafe.view.modal.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.time.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ModalsTest {
    /**
     * This holds listener events in firing order; some tests also append shown texts or form
     * values so that one list assertion covers everything.
     */
    private final List<String> calls = new ArrayList<>();
    private ActivityController<MenuActivity> menu;
    private MenuActivity act;
    private AppCredentialsController creds;

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Before
    public void host() {
        freshProcess();
        // With frames paused, layout waits for the looper, which is why the tests idle after
        // showing a modal and why laidOut polls.
        ShadowChoreographer.setPaused(true);
        menu = Robolectric.buildActivity(MenuActivity.class).setup();
        act = menu.get();
        // The credentials are taken from the host activity, so a change made here is the one the
        // modals read.
        creds = act.getAppCreds();
        idle(100);
    }

    private <T extends DialogFragment> T show(T m) {
        // The modal's toString serves as its tag, which keeps two instances of one class apart, as
        // serverRefusalsMarkFields needs.
        m.show(act.getSupportFragmentManager(), m.toString());
        idle(500);
        return m;
    }

    private <T extends BaseModal> T listen(T m) {
        m.setOnConfirmListener(() -> calls.add("confirm"));
        m.setOnCancelListener(() -> calls.add("cancel"));
        m.setOnDismissListener(() -> calls.add("dismiss"));
        return m;
    }

    private static void yes(BaseModal m) {
        m.findViewById(R.id.modal_base_yes).performClick();
        idle(300);
    }

    private static List<String> shown(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    private static <T extends TextView> T field(BaseModal m, int id) {
        // The cast is unchecked: the caller's variable type decides T, and a wrong id type fails
        // only when the result is used.
        return (T) m.findViewById(id);
    }

    private boolean marked(TextView v) {
        // A field counts as marked when its current text color is the error color.
        return v.getCurrentTextColor() == act.getResources().getColor(R.color.viewkit_error);
    }

    @Test
    public void yesNoAndMessageDialogs() {
        var d = listen(new YesNoDialog());
        Bundle args = new Bundle();
        args.putString(YesNoDialog.ARG_YES, "Sure");
        args.putString(YesNoDialog.ARG_NO, "Nope");
        args.putFloat(YesNoDialog.ARG_MESSAGE_PAD_WIDTH_RATIO, .1f);
        d.setArguments(args);
        TextView extra = new TextView(act);
        extra.setText("Extra");
        d.addExtraContentView(extra);
        d.setTitleModifier(.5f);
        d.showMessage(act, "Msg", "Title");
        var m = listen(new MessageDialog());
        m.showMessage(act, "Msg2", "Title2");
        idle(500);
        // The expected order puts the extra view after the message and the no button before yes.
        assertEquals(asList("Title", "Msg", "Extra", "Nope", "Sure"), shown(d.getDialog()));
        // The message pad ratio argument must become left padding on view id 10, equal to the
        // layout module's width at 0.1.
        assertEquals(d.getLayoutModule().calcWidthPixels(.1f), d.findViewById(10).getPaddingLeft());
        assertEquals(asList("Title2", "Msg2", "OK"), shown(m.getDialog()));
        // The title modifier is checked as a ratio against a plain MessageDialog's title size: 0.5
        // within 0.01.
        assertEquals(.5f, field(d, R.id.modal_base_title).getTextSize() / field(m, R.id.modal_base_title).getTextSize(), .01f);
        d.findViewById(R.id.modal_base_no).performClick();
        yes(m);
        // Both cancel and confirm fire before the two dismiss calls, and afterwards neither
        // fragment is still added.
        assertEquals(asList("cancel", "confirm", "dismiss", "dismiss"), calls);
        assertFalse(d.isAdded() || m.isAdded());
    }

    @Test
    public void genericMessagesAndLoadingDialog() {
        // A token makes the user count as logged in. Each message must leave that state untouched
        // except the session timeout, which is last, so the check after the loop sees the user
        // logged out.
        creds.getUser().getCredentials().setToken("token");
        for (GenericErrorMessage g : new GenericErrorMessage[] {new GenericNetworkFailMessage(), new GenericOopsMessage(),
                new GenericPaymentDeclinedMessage(), new GenericUnknownPaymentMessage(), new GenericSessionTimeoutMessage()}) {
            assertTrue(creds.isLoggedIn());
            g.showError(act);
            idle(300);
            // Only the first two texts, the title and the message, are collected for each modal.
            calls.addAll(shown(g.getDialog()).subList(0, 2));
        }
        assertFalse(creds.isLoggedIn());
        assertEquals(asList(act.getString(R.string.modal_network), act.getString(R.string.modal_network_msg), act.getString(R.string.modal_oops),
                act.getString(R.string.modal_oops_msg), "Payment Declined", "Payment declined, please review your payment info.", "Unknown Error",
                "We can't access your payment status, please check your emails.", act.getString(R.string.modal_session_time_out),
                act.getString(R.string.modal_session_mesg)), calls);
        GenericErrorMessage.show(act, "Text", "Head");
        idle(300);
        assertEquals(asList("Head", "Text", "OK"), shown(ShadowDialog.getLatestDialog()));

        var wheel = show(new LoadingDialog()).getDialog();
        // The loading dialog's content holds only a LoadingWheel and cannot be cancelled by the
        // user.
        assertTrue(((ViewGroup) wheel.findViewById(android.R.id.content)).getChildAt(0) instanceof LoadingWheel);
        assertFalse(Shadows.shadowOf(wheel).isCancelable());
    }

    @Test
    public void phoneModalChecksTheNumber() throws Exception {
        // The stored type 'work ' has a trailing space and lowercase letters, yet the spinner must
        // select "Work".
        var phone = new CNUserPhone(new JSONObject("{type:'work '}"));
        var m = new PhoneModal();
        m.setPhoneNumber(phone);
        show(listen(m));
        assertEquals("Work", ((Spinner) m.findViewById(R.id.mp_phone_type)).getSelectedItem());
        TextView number = field(m, R.id.mp_phone);
        number.setText("(503) 555-010");
        yes(m);
        // Confirming strips everything but digits, so "(503) 555-010" becomes nine digits: the
        // field is marked, a 10-character error dialog shows, and confirm is not called.
        assertEquals("503555010", number.getText().toString());
        assertTrue(marked(number));
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains("Phone number must be 10 characters"));
        number.setText("503.555.0100");
        yes(m);
        assertEquals(asList("confirm"), calls);
        // Ten digits pass, and the phone object receives the digits-only number and the chosen
        // type.
        assertEquals(asList("5035550100", "Work"), asList(phone.getPhoneNumber(), phone.getPhoneNumberType()));
    }

    /** The card art drawn at the size of its SVG's view box. */
    private static Bitmap art(View svg) {
        // The view is laid out at 117 by 82 pixels and drawn into a bitmap of that size, so pixel
        // coordinates map directly onto the art.
        svg.layout(0, 0, 117, 82);
        var b = Bitmap.createBitmap(117, 82, Bitmap.Config.ARGB_8888);
        svg.draw(new Canvas(b));
        return b;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void creditCardModalFormatsAndValidates() {
        var m = show(listen(new CreditCardModal()));
        TextView number = field(m, R.id.mc_cardnumber), exp = field(m, R.id.mc_exp), title = field(m, R.id.modal_base_title);
        // Digits are appended one at a time so the formatter runs on each change; 15 digits group
        // as 4-4-4-3.
        for (char c : "378282246310005".toCharArray()) number.append("" + c);
        assertEquals("3782-8224-6310-005", number.getText().toString());
        View svg = m.findViewById(R.id.mc_card_image);
        var b = art(svg);
        // A known pixel of the card image is checked to confirm the art that was drawn for this
        // number.
        assertEquals(0xFF2E77BB, b.getPixel(58, 20));
        yes(m);
        // With no expiry, confirming sets the title to the card error text instead of closing the
        // modal.
        assertEquals(act.getString(R.string.modal_c_error), title.getText().toString());
        exp.setText("1230");
        assertEquals("12/30", exp.getText().toString());
        // Appending a sixteenth digit makes the number invalid again, so confirm is still not
        // called.
        number.append("1");
        yes(m);
        assertTrue(calls.isEmpty());
        number.setText("378282246310005");
        field(m, R.id.mc_cardholder).setText("Ann Lee");
        yes(m);
        assertEquals(asList("confirm"), calls);
        var card = m.getCreditCard();
        // The stored card number has no dashes, while the expiry keeps its slash.
        assertEquals(asList("378282246310005", "12/30", "Ann Lee"),
                asList(card.getCardNumber(), card.getExpirationDate(), card.getCardHolderName()));
    }

    /** The modal once its layout has settled, as the screen shows it. */
    private static <T extends BaseModal> T laidOut(T m) throws Exception {
        View d = m.getDialog().getWindow().getDecorView();
        // The modal is ready once the decor has a width and no layout is pending.
        runUntil(() -> d.getWidth() > 0 && !d.isLayoutRequested());
        return m;
    }

    private static boolean whole(TextView v) {
        // The text fits when its measured width is no more than the view's width minus the total
        // left and right padding.
        return v.getPaint().measureText(v.getText().toString()) <= v.getWidth() - v.getTotalPaddingLeft() - v.getTotalPaddingRight();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void cardAndPhoneEntriesReadWhole() throws Exception {
        var m = show(new CreditCardModal());
        field(m, R.id.mc_cardnumber).setText("5555555555554444");
        field(m, R.id.mc_exp).setText("0830");
        field(m, R.id.mc_cvc).setText("1234");
        laidOut(m);
        View svg = m.findViewById(R.id.mc_card_image);
        // The card number field must end at or before the card art's left edge.
        assertTrue(field(m, R.id.mc_cardnumber).getRight() <= svg.getLeft());
        for (int id : new int[] {R.id.mc_cardnumber, R.id.mc_exp, R.id.mc_cvc}) assertTrue(whole(field(m, id)));
        var b = art(svg);
        for (int y = 56; y < 72; y++) assertEquals(0xFFEB001B, b.getPixel(110, y)); // MASTERCARD ends inside the art
        // Each phone type from the resources is shown in its own modal, and the spinner's selected
        // view must read that type in full.
        for (String type : act.getResources().getStringArray(R.array.modal_p_type)) {
            var p = new PhoneModal();
            p.setPhoneNumber(new CNUserPhone(new JSONObject(Map.of("type", type))));
            TextView item = (TextView) ((Spinner) laidOut(show(p)).findViewById(R.id.mp_phone_type)).getSelectedView();
            assertEquals(type, item.getText().toString());
            assertTrue(type, whole(item));
        }
    }

    /**
     * The user and card are sent as one update request; a validation failure goes to h.
     */
    private void save(CNUserCard card, TransportOnTaskCompleted.TransportValidationHandler h) {
        CNUpdateTransport t = new CNUpdateTransport(creds.getUser(), card);
        GarreroConnectionController.getInstance().updateCNIdData(t, new TransportOnTaskCompleted(act, t).setOnValidationFailHandler(h));
    }

    @Test
    public void serverRefusalsMarkFields() throws Exception {
        creds.setEmail("m" + System.nanoTime() + "@x.io");
        creds.setName("Ann Lee");
        creds.setPassword("secret1");
        creds.createUser(null);
        runUntil(creds::isLoggedIn);
        var pm = new PhoneModal();
        pm.setPhoneNumber(new CNUserPhone());
        var am = new CreditCardAddressModal();
        am.setCreditCard(new CNUserCard(new JSONObject("{cardholder_name:'Ann Lee'}")));
        // All the modals are shown at once so that one failed save can mark fields in each of
        // them.
        CreditCardModal cm = show(new CreditCardModal()), other = show(new CreditCardModal());
        show(pm);
        show(am);
        CNUserCard bad = new CNUserCard(new JSONObject("{number:'4111111111111112',expiration_date:'13/30'}"));
        save(bad, t -> {
            cm.handleValidationErrors(t);
            // The non-short-circuit & makes sure both pm and am receive the errors, whatever pm
            // returns.
            return pm.handleValidationErrors(t) & am.onValidationError(t);
        });
        runUntil(() -> marked(field(pm, R.id.mp_phone)));
        for (int id : new int[] {R.id.mc_cardholder, R.id.mc_cardnumber, R.id.mc_exp, R.id.mc_cvc}) assertTrue(marked(field(cm, id)));
        var form = (ViewGroup) am.findViewById(R.id.ma_address_form);
        // The address form's first field is filled from the card's holder name.
        assertEquals("Ann Lee", ((TextView) form.getChildAt(0)).getText().toString());
        for (int i = 0; i < 6; i++) assertEquals(i != 2, marked((TextView) form.getChildAt(i))); // 2: street2, optional

        bad.setCardNumber("9000000000000001");
        // A second failing number must lead to the card-not-supported dialog and mark other's
        // number field.
        save(bad, t -> { other.handleValidationErrors(t); return true; });
        runUntil(() -> act.getSupportFragmentManager().findFragmentByTag(act.getString(R.string.modal_card_not_supported_title)) != null);
        assertTrue(marked(field(other, R.id.mc_cardnumber)));
    }

    @Test
    public void confirmPhoneModalPicksFromThePhoneBook() throws Exception {
        // The user is given two phones; the book view starts on the first.
        creds.getUser().readJSON(new JSONObject("{email:'a@x.io',phones:[{number:'5035550100',type:'Home'},{number:'5035550199',type:'Work'}]}"));
        var m = show(new ConfirmPhoneModal());
        View book = m.findViewById(R.id.modal_cd_addressbook);
        assertTrue(texts(book).containsAll(asList("(503) 555-0100", "Home")));
        book.performClick();
        // The host is paused while the phone book is open, as it would be on a device, and it
        // resumes after a row is picked.
        menu.pause();
        var phones = startNext(PhoneBookActivity.class).get();
        ((ListView) phones.findViewById(R.id.phone_book_list)).performItemClick(null, 1, 1);
        menu.resume();
        idle(300);
        // Row 1 is the second phone, and its number and type must replace the first in the book
        // view.
        assertTrue(texts(book).containsAll(asList("(503) 555-0199", "Work")));
    }

    @Test
    public void forgotPasswordModalHandsOnTheForm() {
        creds.setEmail("ann@x.io");
        ForgotPasswordModal m = show(listen(new ForgotPasswordModal()));
        // The details text must name the email set on the credentials.
        assertTrue(field(m, R.id.fp_details).getText().toString().contains(" ann@x.io."));
        field(m, R.id.fp_code).setText("C0DE");
        field(m, R.id.fp_password1).setText("newpass1");
        field(m, R.id.fp_password2).setText("newpass2");
        yes(m);
        ForgotPassword f = m.getForgotPassword();
        calls.addAll(asList(f.getPasswordCode(), f.getNewPassword(), f.getConfirmPassword()));
        // Confirm fires, and the form object returns the code and both passwords exactly as typed,
        // even though they differ.
        assertEquals(asList("confirm", "C0DE", "newpass1", "newpass2"), calls);
        m.getDialog().onBackPressed();
        idle(300);
        // Back is ignored, so the dialog stays open.
        assertTrue(m.getDialog().isShowing());
    }

    private boolean bold(TextView v, String part) {
        Spanned s = (Spanned) v.getText();
        int i = s.toString().indexOf(part);
        // This collects CustomTypefaceSpan spans over the part and applies the first to a paint to
        // read its typeface.
        var spans = s.getSpans(i, i + part.length(), CustomTypefaceSpan.class);
        var p = new TextPaint();
        spans[0].updateDrawState(p);
        return spans.length == 1 && p.getTypeface() == TypeFacesCache.get(act, "fonts/BerninoSans-NarrowBold.otf");
    }

    @Test
    public void orderConfirmationTellsWhenAndWhere() throws Exception {
        // The restaurant data is loaded and awaited so that the confirmation has a selected café.
        act.getAppData().downloadRestaurants(null);
        runUntil(() -> act.getAppData().getSelectedRestaurant() != null);
        creds.setEmail("ann@x.io");
        long now = System.currentTimeMillis(), h = 3600000;
        // Midnight is the start of tomorrow in the default zone.
        long midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The four starts are one hour ago, halfway to midnight, noon tomorrow and 60 hours after
        // midnight. At 20:00, for example, the second start would be 22:00.
        long[] starts = {now - h, now + (midnight - now) / 2, midnight + 12 * h, midnight + 60 * h};
        for (int i = 0; i < starts.length; i++) {
            var w = new CNTimeWindow(starts[i], starts[i] + 2 * h);
            AppShoppingCartController.getInstance().setOrderTimeWindow(w);
            var m = new OrderConfirmationModal();
            m.showConfirmation(act, "A17");
            idle(300);
            // The call-us text is the third child of the message's parent.
            TextView msg = (TextView) m.findViewById(10), call = (TextView) ((ViewGroup) msg.getParent()).getChildAt(2);
            // The expected phrases index the same way as starts: "soon", today, tomorrow, then a
            // time with its context.
            String[] when = {"soon", "today at " + w, "tomorrow at " + w, "at " + w + " on " + w.getTimeContext()};
            assertTrue(msg.getText().toString().contains("ready " + when[i] + ". A receipt was sent to ann@x.io for"));
            assertEquals("Order #A17", shown(m.getDialog()).get(1));
            assertTrue(call.getText().toString().contains(" 503.555.0100 "));
            // Both the email and the phone number must each carry exactly one bold span.
            assertTrue(bold(msg, "ann@x.io") && bold(call, "503.555.0100"));
        }
    }
}
