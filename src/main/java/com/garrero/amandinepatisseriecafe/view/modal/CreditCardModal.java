/*
 * Collects a payment card's holder name, number, expiry and security code in a dialog. It
 * reformats the number into dash-separated groups and puts a slash into the expiry as the user
 * types. The card object comes from setCreditCard or is created empty; it prefills the fields and
 * is updated on each number edit to pick the card image. In onConfirm it receives all four trimmed
 * values. isValid adds length checks on the number and the expiry to the base checks. onReady lets
 * callers run code after the layout pass, and handleValidationErrors marks fields from a server
 * validation response.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.model.CNUpdateTransport;
import com.garrero.amandinepatisseriecafe.model.CNUserCard;
import com.garrero.amandinepatisseriecafe.util.SimpleCallback;
import com.garrero.amandinepatisseriecafe.view.customdraw.SvgView;
import com.garrero.amandinepatisseriecafe.view.extension.CNEditText;
import com.garrero.amandinepatisseriecafe.view.module.LayoutModule;

/**
 * Modal with 4 input fields for entering CC
 */
public class CreditCardModal extends BaseModal {

    /**
     * Compared with the shown expiry text, which includes the inserted slash, so "12/3" already
     * reaches it.
     */
    private static final int EXP_MIN_CHARS = 4;
    private static final float CARD_HEIGHT = .7017544f;
    /**
     * The card image's width and right margin are given as counts over 640. The width is passed
     * with CARD_HEIGHT to layoutHeightFromWidthAspectRatio.
     */
    private static final float CARD_WIDTH = 117f / 640;
    private static final float CARD_RIGHT_MARGIN = 21f / 640;
    private SvgView svgView;
    private CNUserCard card;
    private CNEditText cardHolderView;
    private CNEditText cardNumberView;
    private CNEditText expiryView;
    private CNEditText cvcView;
    /**
     * isReady becomes true only at the end of the layout callback. Until then onReady stores its
     * callback in onReadyCallback, and a later call replaces the stored one.
     */
    private boolean isReady = false;
    private SimpleCallback onReadyCallback;
    private boolean isDelete = false;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        titleErrorText = getResources().getString(R.string.modal_c_error);
        title.setText(R.string.modal_c_title);
        setYesNoButtons(getResources().getString(R.string.modal_next), getResources().getString(R.string.modal_cancel));

        getActivity().getLayoutInflater().inflate(R.layout.modal_card_form, content);
        cardNumberView = (CNEditText) content.findViewById(R.id.mc_cardnumber);
        svgView = (SvgView) content.findViewById(R.id.mc_card_image);
        cardHolderView = (CNEditText) content.findViewById(R.id.mc_cardholder);
        expiryView = (CNEditText) content.findViewById(R.id.mc_exp);
        cvcView = (CNEditText) content.findViewById(R.id.mc_cvc);
        // A preset card fills the fields. Otherwise an empty card is created, so the number
        // watcher and onConfirm always have a card to write to.
        if (card != null) {
            svgView.setSvg(card.getSvg());
            cardHolderView.setText(card.getCardHolderName());
            expiryView.setText(card.getExpirationDate());
            cvcView.setText(card.getSecurityCode());
            cardNumberView.setText(formatCC(card.getCardNumber()));
        } else {
            card = new CNUserCard();
        }
        final View expGroup = content.findViewById(R.id.modal_card_exp_group);
        final View cvcGroup = content.findViewById(R.id.modal_card_cvc_group);
        // Tapping anywhere in the expiry or CVC group focuses its field and opens the soft
        // keyboard.
        expGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expiryView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(expiryView, 0);
            }
        });

        cvcGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvcView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(cvcView, 0);
            }
        });

        cardNumberView.addTextChangedListener(new TextWatcher() {

            // The setText inside afterTextChanged fires this watcher again. The flag makes that
            // nested call do nothing, so the reformat does not recurse.
            private boolean ignoreCall = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ignoreCall) {
                    ignoreCall = true;
                    // Example: typing "12345" gives "1234-5". The cursor is moved to the end after
                    // setText replaces the text.
                    String newString = formatCC(s.toString());
                    cardNumberView.setText(newString);
                    cardNumberView.setSelection(newString.length());
                    ignoreCall = false;
                    //setting svg
                    card.setCardNumber(s.toString());
                    svgView.setSvg(card.getSvg());
                }
            }
        });

        expiryView.addTextChangedListener(new TextWatcher() {
            private boolean ignoreCall = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ignoreCall) {
                    ignoreCall = true;
                    // Slashes are stripped first and one is inserted before the third character,
                    // so "1225" becomes "12/25". Reformatting text that is already formatted
                    // leaves it unchanged.
                    String cleaned = s.toString().replaceAll("/", "");
                    String newString = "";
                    for (int i = 0; i < cleaned.length(); i++) {
                        if (i == 2) newString += "/";
                        newString += cleaned.substring(i, i + 1);
                    }
                    expiryView.setText(newString);
                    expiryView.setSelection(newString.length());
                    ignoreCall = false;
                }
            }
        });

        final LayoutModule m = getLayoutModule();
        // All sizes are applied here. A stored onReady callback runs just before isReady is set.
        m.onReady(new SimpleCallback() {
            @Override
            public void call() {
                prepareField(cardHolderView, true);
                prepareField(cardNumberView, true);
                prepareField(expiryView, false);
                prepareField(cvcView, false);
                m.layoutTextSize(expiryView, .033f);
                m.layoutTextSize(cvcView, .033f);
                m.layoutTextSize(R.id.modal_card_exp_label, .033f);
                m.layoutTextSize(R.id.modal_card_cvc_label, .033f);

                m.layoutHeight(R.id.modal_card_exp_group, .0729927f);
                m.layoutHeight(R.id.modal_card_cvc_group, .0729927f);

                m.layoutMarginHeight(R.id.modal_card_exp_group, .016423358f);
                m.layoutMarginHeight(R.id.modal_card_cvc_group, .016423358f);

                m.layoutMarginRight(svgView, CARD_RIGHT_MARGIN);
                m.layoutMarginRight(R.id.modal_card_cvc_label, CARD_RIGHT_MARGIN);
                m.layoutMarginRight(R.id.modal_card_exp_label, CARD_RIGHT_MARGIN);
                m.layoutMarginLeft(R.id.modal_card_cvc_group, .01640625f);
                m.layoutMarginRight(R.id.modal_card_exp_group, .01640625f);

                // Sets the image's height from its width using the two card ratios.
                m.layoutHeightFromWidthAspectRatio(svgView, CARD_HEIGHT, CARD_WIDTH);

                if(onReadyCallback != null){
                    onReadyCallback.call();
                }

                isReady = true;

            }
        });


        return dialog;
    }

    /**
     * Removes the dashes, then puts a dash before every fourth character after the first, so
     * "4111111111111111" becomes "4111-1111-1111-1111". Empty input gives an empty string.
     */
    private String formatCC(String s) {
        String cleaned = s.replaceAll("-", "");
        String newString = "";
        for (int i = 0; i < cleaned.length(); i++) {
            if (i != 0 && i % 4 == 0) newString += "-";
            newString += cleaned.substring(i, i + 1);
        }
        return newString;
    }

    @Override
    protected boolean isValid() {
        // The && chain short-circuits: the number and expiry checks run only after the base checks
        // pass.
        return super.isValid() && cardIsFilled() && expIsFilled();
    }

    private boolean expIsFilled() {
        return expiryView.getText().length() >= EXP_MIN_CHARS;

    }

    private boolean cardIsFilled() {
        // The shown number goes into the card without its dashes, as onConfirm stores it, before its length is checked.
        card.setCardNumber(cardNumberView.getText().toString().replace("-", ""));
        return card.isCardNumberLengthValid();
    }


    public void showCardholderError() {
        cardHolderView.showError();
    }

    public void showExpiryError() {
        expiryView.showError();
    }

    public void showCvcError() {
        cvcView.showError();
    }

    public void showCreditCardNumberError() {
        cardNumberView.showError();
    }

    public void setCreditCard(CNUserCard card) {
        this.card = card;
    }

    public CNUserCard getCreditCard() {
        return card;
    }

    @Override
    protected void onConfirm() {
        // The dashes are removed so the card stores digits only, e.g. "4111-1111" becomes
        // "41111111". The other fields are only trimmed.
        card.setCardNumber(cardNumberView.getText().toString().replace("-", "").trim());
        card.setCardHolderName(cardHolderView.getText().toString().trim());
        card.setExpirationDate(expiryView.getText().toString().trim());
        card.setSecurityCode(cvcView.getText().toString().trim());

        // Called last, so whatever the base confirm triggers sees the card already filled.
        super.onConfirm();
    }

    /**
     * Runs the callback at once if the layout pass has finished. Otherwise it keeps the callback
     * for the ready callback, and only the last one stored runs.
     */
    public void onReady(SimpleCallback simpleCallback) {
        if(isReady){
            simpleCallback.call();
        }else{
            onReadyCallback = simpleCallback;
        }
    }

    /**
     * Maps server field names to the matching field errors. A card_type error also shows an
     * unsupported-card message. The number field is marked on a number error or when hasAnyError
     * reports card_type.
     */
    public void handleValidationErrors(CNUpdateTransport updateTransport) {
        if (updateTransport.hasError("cardholder_name")) {
            showCardholderError();
        }
        if(updateTransport.hasError("card_type")){
            MessageDialog alertCardNotSupported = new MessageDialog();
            alertCardNotSupported.showMessage(getActivity(), R.string.modal_card_not_supported_msg, R.string.modal_card_not_supported_title);
        }
        if (updateTransport.hasError("number") || updateTransport.hasAnyError("card_type")) {
            showCreditCardNumberError();
        }
        if (updateTransport.hasError("expiration_date")) {
            showExpiryError();
        }
        if (updateTransport.hasError("cvv")) {
            showCvcError();
        }
    }

    public void isDelete(boolean delete) {
        this.isDelete = delete;
    }
}
