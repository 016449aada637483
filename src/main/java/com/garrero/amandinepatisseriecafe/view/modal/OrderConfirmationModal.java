/*
 * Builds the order-confirmation dialog on top of MessageDialog. showConfirmation stores the
 * confirmation number and the selected restaurant's phone, then shows the fragment, and
 * onCreateDialog reads both. The body text starts with a pickup-time sentence that getMessage1
 * picks from the cart's time window, followed by the account email in bold and a closing sentence.
 * After the base dialog is built, a large order-number line is inserted at the top of content, and
 * a "call us" line with the phone number in bold is inserted at index 2.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.config.StringFormats;
import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.controller.app.AppShoppingCartController;
import com.garrero.amandinepatisseriecafe.model.CNTimeWindow;
import com.garrero.amandinepatisseriecafe.util.ResourceUtil;
import com.garrero.amandinepatisseriecafe.util.TypeFacesCache;
import com.garrero.amandinepatisseriecafe.util.ViewUtil;
import com.garrero.amandinepatisseriecafe.view.extension.CNTextView;
import com.garrero.amandinepatisseriecafe.view.extension.CustomTypefaceSpan;
import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;

import java.util.Locale;

public class OrderConfirmationModal extends MessageDialog {

    /**
     * Fragment tag passed to show.
     */
    private static final String CONFIRMATION = "CONFIRMATION_MODAL_NOTICE";
    /**
     * Ratio given to the layout module's calcHeightPixels to size the order-number text in pixels.
     */
    private static final float CONFIRMATION_TEXT_HEIGHT_RATIO = 0.041373238f;
    /**
     * showConfirmation sets both before show. onCreateDialog then replaces phoneNumber with its
     * formatted, space-padded form.
     */
    private String confirmationNumber,
                   phoneNumber;

    /**
     * Picks the first message sentence. Only a LATER time window changes it: the today and
     * tomorrow variants get the formatted time, and any other day also gets the full weekday name,
     * so a preferred date on a Friday fills the day template with the time and "Friday". Otherwise
     * the plain modal_oc_message1 string is returned unformatted.
     */
    private String getMessage1() {
        String msg = getResources().getString(R.string.modal_oc_message1);
        CNTimeWindow timeWindow = AppShoppingCartController.getInstance().getTimeWindow();
        // Formatted up front even though only the LATER branches use it.
        String time = String.format(Locale.US, getResources().getString(R.string.time_window_p_format), timeWindow.getPreferredDate());

        // check relivancy
        if ( timeWindow.getRelivance() == CNTimeWindow.Relivance.LATER ) {
            if ( timeWindow.isToday() ) {
                msg = getResources().getString(R.string.modal_oc_message1_today);
                msg = String.format(Locale.US, msg, time);
            } else if ( timeWindow.isTomorrow() ) {
                msg = getResources().getString(R.string.modal_oc_message1_tomorrow);
                msg = String.format(Locale.US, msg, time);
            } else {
                msg = getResources().getString(R.string.modal_oc_message1_day);
                msg = String.format(Locale.US, msg, time, String.format(Locale.US, "%tA", timeWindow.getPreferredDate()));
            }
        }

        return msg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // message1 and message2 are reused later for the call-us sentence, once this text has been
        // built.
        String email        = AppCredentialsController.getInstance().getUsername(),
               message1     = getMessage1(),
               message2     = getResources().getString(R.string.modal_oc_message2);
        CNTextView orderNumber, callUs;

        // Padding with spaces puts the separating spaces inside the bold span, so the bold part
        // does not run into the words around it.
        phoneNumber = " " + StringFormats.getFormattedPhoneNumber2(phoneNumber) + " ";
        email       = " " + email + " ";

        // These fields, and messageText below, are filled before super.onCreateDialog. content is
        // touched only after that call.
        titleText = getResources().getString(R.string.modal_oc_title);
        buttonText = getResources().getString(R.string.modal_oc_button);

        // The three spans cover adjacent ranges of this string. With message1 of 10 chars, email
        // of 7 and message2 of 5, they are 0–10 regular, 10–17 bold and 17–22 regular.
        Spannable text = new SpannableString(message1 + email + message2);
        Typeface fontRegular = TypeFacesCache.get(getActivity().getApplicationContext(), "fonts/BerninoSans-NarrowRegular.otf");
        Typeface fontBold = TypeFacesCache.get(getActivity().getApplicationContext(), "fonts/BerninoSans-NarrowBold.otf");

        // Font formatting
        text.setSpan(new CustomTypefaceSpan("sans-serif", fontRegular), 0, message1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new CustomTypefaceSpan("sans-serif", fontBold), message1.length(), message1.length()+email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new CustomTypefaceSpan("sans-serif", fontRegular), message1.length()+email.length(), message1.length()+email.length()+message2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageText = text;

        Dialog modal = super.onCreateDialog(savedInstanceState);

        // Confirmation Number
        orderNumber = new CNTextView(getActivity().getApplicationContext());
        // Index 0 places the order number above everything the base dialog put in content.
        content.addView(orderNumber, 0);
        orderNumber.setText(String.format(Locale.US, getResources().getString(R.string.modal_oc_number), confirmationNumber));
        orderNumber.setCustomTypeface("fonts/BerninaSans-CondensedBold.otf");
        orderNumber.setTextColor(getResources().getColor(R.color.modal_oc_number));
        // Size is in pixels, taken from the layout module with CONFIRMATION_TEXT_HEIGHT_RATIO.
        orderNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutModule().calcHeightPixels(CONFIRMATION_TEXT_HEIGHT_RATIO));
        orderNumber.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        ViewUtil.makeLayoutFillParentWidth(orderNumber);

        // Text to Confirm your Order
        callUs = new CNTextView(getActivity().getApplicationContext());
        // Index 2 puts this line after the order number and the next existing child. addView
        // throws if content holds fewer than two children at this point.
        content.addView(callUs, 2);

        message1 = ResourceUtil.getString(R.string.modal_oc_message_call_1);
        message2 = ResourceUtil.getString(R.string.modal_oc_message_call_2);

        // Same three-span layout as the main text, with the padded phone number as the bold
        // middle.
        Spannable callUsText = new SpannableString(message1 + phoneNumber + message2);

        // Font formatting
        callUsText.setSpan(new CustomTypefaceSpan("sans-serif", fontRegular), 0, message1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        callUsText.setSpan(new CustomTypefaceSpan("sans-serif", fontBold), message1.length(), message1.length()+phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        callUsText.setSpan(new CustomTypefaceSpan("sans-serif", fontRegular), message1.length()+phoneNumber.length(), message1.length()+phoneNumber.length()+message2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        callUs.setText(callUsText);
        callUs.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ViewUtil.makeLayoutFillParentWidth(callUs);

        return modal;
    }

    /**
     * Entry point for showing the modal. Calling plain show instead leaves confirmationNumber and
     * phoneNumber unset when onCreateDialog reads them.
     */
    public void showConfirmation(BaseActivity activity, String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
        phoneNumber = activity.getAppData().getSelectedRestaurant().getPhone();
        show(activity.getSupportFragmentManager(), CONFIRMATION);
    }
}
