/*
 * Dialog for setting a new password with a code. It shows the current username inside the details
 * text and has fields for the code and for the new password, entered twice. setCancelable(false)
 * stops back presses and outside touches from cancelling it. On confirm the three values are
 * copied into the ForgotPassword object and the confirm listener is called directly instead of the
 * base onConfirm. Callers read the values through getForgotPassword.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.model.ForgotPassword;
import com.garrero.amandinepatisseriecafe.util.SimpleCallback;
import com.garrero.amandinepatisseriecafe.view.extension.CNEditText;
import com.garrero.amandinepatisseriecafe.view.mainscreens.BaseActivity;
import com.garrero.amandinepatisseriecafe.view.module.LayoutModule;

import java.util.Locale;

/**
 * Allows user to enter a code to change the password and
 * both password fields
 */
public class ForgotPasswordModal extends BaseModal {

    private CNEditText codeView;
    private CNEditText pass1View;
    private CNEditText pass2View;

    /**
     * One instance for the modal's lifetime; each confirm overwrites its fields.
     */
    private ForgotPassword forgotPassword = new ForgotPassword();

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.modal_fp_title));
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setYesNoButtons(getResources().getString(R.string.modal_done), getResources().getString(R.string.modal_cancel));
        setCancelable(false);
        getActivity().getLayoutInflater().inflate(R.layout.modal_fp_form, content);
        TextView details = (TextView) content.findViewById(R.id.fp_details);
        String userName = "";
        if(getActivity() instanceof BaseActivity){
            userName = ((BaseActivity)getActivity()).getAppCreds().getUsername();
        }
        // The layout's details text serves as the format pattern and the username is filled into
        // it. Locale.US keeps the formatting the same on every device. The username is empty when
        // the host is not a BaseActivity.
        details.setText(String.format(Locale.US, details.getText().toString(), userName));

        codeView = (CNEditText) content.findViewById(R.id.fp_code);
        pass1View = (CNEditText) content.findViewById(R.id.fp_password1);
        pass2View = (CNEditText) content.findViewById(R.id.fp_password2);
        final LayoutModule m = getLayoutModule();
        m.onReady(new SimpleCallback() {
            @Override
            public void call() {
                prepareField(codeView, true);
                prepareField(pass1View, true);
                prepareField(pass2View, true);
                m.layoutTextSize(R.id.fp_details, .033f);
            }
        });
        return dialog;
    }

    @Override
    protected void onConfirm() {

        // Copied exactly as typed, without the trimming the card modal applies.
        forgotPassword.setNewPassword(pass1View.getText().toString());
        forgotPassword.setPasswordCode(codeView.getText().toString());
        forgotPassword.setConfirmPassword(pass2View.getText().toString());

        if (onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }
    }

    public ForgotPassword getForgotPassword() {
        return forgotPassword;
    }
}
