/*
 * Shows a confirmation dialog for the user's selected phone number. It reuses the
 * delivery-confirmation layout, and its two address rows hold the formatted number and the
 * number's type. onCreateDialog builds the view and fills the rows from the host activity's user
 * when the host is a BaseActivity. Tapping the rows opens PhoneBookActivity and sets
 * wentToPhoneBook, so onResume rereads the selected phone and rewrites the same two text views
 * when the modal comes back into view. Sizes, margins and padding are applied in the layout
 * module's ready callback.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.config.StringFormats;
import com.garrero.amandinepatisseriecafe.model.CNUserPhone;
import com.garrero.amandinepatisseriecafe.util.SimpleCallback;
import com.garrero.amandinepatisseriecafe.view.extension.CNTextView;
import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;
import com.garrero.amandinepatisseriecafe.view.mainscreens.PhoneBookActivity;
import com.garrero.amandinepatisseriecafe.view.module.LayoutModule;

/**
 * Asks the user to confirm the selected phone number, with a link to the phone book
 */
public class ConfirmPhoneModal extends BaseModal {

    /**
     * Used by the margin and padding calls in the ready callback below: the bottom margin of the
     * message and the left padding of both phone lines.
     */
    private static final float MESSAGE_BOT_MARGIN = .04379562f;
    private static final float ADDY_LEFT_PAD = .0234375f;
    private CNTextView address1;
    private CNTextView address2;

    @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is built before title and content are used on the next lines.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        title.setText(R.string.modal_cp_title);
        setYesNoButtons(getResources().getString(R.string.modal_confirm), getResources().getString(R.string.modal_cancel));
        // Inflates the delivery layout into content, so the ids below keep its modal_cd_ prefix.
        // The message text is then replaced with the phone wording.
        getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_delivery, content);
        final RelativeLayout addressBook = (RelativeLayout) content.findViewById(R.id.modal_cd_addressbook);
        final CNTextView message = (CNTextView) findViewById(R.id.modal_cd_message);
        message.setText(R.string.modal_cp_message);

        address1 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address1);
        address2 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address2);
        // Stays null when the host is not a BaseActivity. In that case, or when no phone is
        // selected, the rows keep the text from the layout.
        CNUserPhone chosenPhone = null;
        if(getActivity() instanceof BaseActivity){
            BaseActivity base = (BaseActivity)getActivity();
            chosenPhone = base.getAppCreds().getUser().getSelectedPhone();
        }

        if (chosenPhone != null) {
            address1.setText(StringFormats.getFormattedPhoneNumber(chosenPhone.getPhoneNumber()));
            address2.setText(chosenPhone.getPhoneNumberType());
        }




        addressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets onResume refresh the rows when the user returns from the phone book.
                // Nothing resets the flag, so every later resume refreshes as well.
                wentToPhoneBook = true;
                Intent intent = new Intent(getActivity().getApplicationContext(), PhoneBookActivity.class);
                getActivity().startActivity(intent);
            }
        });
        final LayoutModule m = getLayoutModule();
        // Sizing waits for the layout module's ready callback. The second line is set slightly
        // smaller than the first (.03 against .033).
        m.onReady(new SimpleCallback() {
            @Override
            public void call() {
                m.layoutMarginBottom(R.id.modal_cd_message, MESSAGE_BOT_MARGIN);
                m.layoutTextSize(R.id.modal_cd_message, .033f);
                m.layoutTextSize(address1, .033f);
                m.layoutTextSize(address2, .03f);
                m.layoutPaddingLeft(address1, ADDY_LEFT_PAD);
                m.layoutPaddingLeft(address2, ADDY_LEFT_PAD);
                m.layoutTextSize(R.id.modal_cd_icon, .05f);
            }
        });

        return dialog;
    }
    /**
     * Starts false, so resumes before any trip to the phone book leave the rows as onCreateDialog
     * filled them.
     */
    private boolean wentToPhoneBook = false;
    @Override
    public void onResume() {
        super.onResume();
        //refresh the selected phone
        if (wentToPhoneBook) {
            // Same lookup as in onCreateDialog, so a phone picked in the phone book replaces the
            // shown number and type.
            CNUserPhone chosenPhone = null;
            if(getActivity() instanceof BaseActivity){
                BaseActivity base = (BaseActivity)getActivity();
                chosenPhone = base.getAppCreds().getUser().getSelectedPhone();
            }
            if (chosenPhone != null) {
                address1.setText(StringFormats.getFormattedPhoneNumber(chosenPhone.getPhoneNumber()));
                address2.setText(chosenPhone.getPhoneNumberType());
            }

        }
    }

}
