/*
 * Form dialog for adding, editing or confirming deletion of one CNUserPhone, which the caller
 * supplies with setPhoneNumber before showing. onCreateDialog inflates a number field and a type
 * spinner and prefills both from the phone. In delete mode it disables them and uses the modal_yes
 * label for the confirm button. onConfirm keeps only digits, requires exactly ten, writes the
 * number and type back into the same CNUserPhone and then calls onConfirmListener. Server-side
 * field errors come back through handleValidationErrors.
 */
package com.garrero.amandinepatisseriecafe.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;
import com.garrero.amandinepatisseriecafe.model.CNUpdateTransport;
import com.garrero.amandinepatisseriecafe.model.CNUserPhone;
import com.garrero.amandinepatisseriecafe.util.SimpleCallback;
import com.garrero.amandinepatisseriecafe.view.adapters.PhoneTypeAdapterWrapper;
import com.garrero.amandinepatisseriecafe.view.extension.CNEditText;

public class PhoneModal extends BaseModal {

	private CNUserPhone phone;
	private CNEditText phoneView;
	private Spinner typeView;
	private RelativeLayout typeWrapper;
	/**
	 * Must be set through isDelete(boolean) before the dialog is created, since onCreateDialog
	 * reads it only there.
	 */
	private boolean isDelete = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog modal = super.onCreateDialog(savedInstanceState);
		titleErrorText = getResources().getString(R.string.modal_p_error);

		if(!isDelete){
			setYesNoButtons( getResources().getString(R.string.modal_done), getResources().getString(R.string.modal_cancel) );
		}else{
			setYesNoButtons( getResources().getString(R.string.modal_yes), getResources().getString(R.string.modal_cancel) );
		}
		getActivity().getLayoutInflater().inflate(R.layout.modal_phone_form, content);
		phoneView = (CNEditText) content.findViewById(R.id.mp_phone);
		typeView = (Spinner) content.findViewById(R.id.mp_phone_type);
		// The spinner's parent is resized along with the spinner in the onReady callback below.
		typeWrapper = (RelativeLayout) typeView.getParent();

		if ( phone.getPhoneNumber() != null && phone.getPhoneNumber().length() > 0 ) {
			phoneView.setText(phone.getPhoneNumber());
		}

		ArrayAdapter<CharSequence> phoneTypeAdapter;
		phoneTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.modal_p_type, R.layout.modal_form_spinner_item);
		phoneTypeAdapter.setDropDownViewResource(R.layout.modal_form_spinner_item_dropdown);
		typeView.setAdapter(new PhoneTypeAdapterWrapper(phoneTypeAdapter, getLayoutModule()));

		// Selects the entry whose text matches the phone's type, ignoring case and surrounding
		// spaces. If several match, the last one wins; if none match, the spinner keeps its
		// default selection. The phone's type must be non-null here.
		for ( int i = 0; i < phoneTypeAdapter.getCount(); i++ ) {
			String type = phoneTypeAdapter.getItem(i).toString();
			if ( phone.getPhoneNumberType().toLowerCase(GarreRoApplication.getLocale()).trim().equals(type.toLowerCase(GarreRoApplication.getLocale()).trim()) ) {
				typeView.setSelection(i);
			}
		}

		if(isDelete){
			phoneView.setEnabled(false);
			typeView.setEnabled(false);
		}

		// Field preparation and width ratios wait until the layout module reports it is ready.
		getLayoutModule().onReady(new SimpleCallback() {
			@Override
			public void call() {
				prepareField(phoneView, true);
				getLayoutModule().layoutWidth(typeWrapper, .278125f);
				getLayoutModule().layoutWidth(typeView, .278125f);
			}
		});

		return modal;
	}

	public void showPhoneNumberError() {
		phoneView.showError();
	}

	@Override
	protected void onConfirm() {
		// Example: "(555) 123-4567" becomes "5551234567", which has ten digits and passes. "+1 555
		// 123 4567" yields eleven digits and is rejected.
		String phoneString = phoneView.getText().toString().replaceAll("[^0-9]","");

		// The field is overwritten with the digits-only text in both branches, so the user sees
		// the value that was checked.
		phoneView.setText(phoneString);
		if (phoneString.length() != 10) {
			showPhoneNumberError();
			GenericErrorMessage.show(getActivity(), "Phone number must be 10 characters", "Oopsie");
		} else {
			// Mutates the CNUserPhone passed to setPhoneNumber, so callers see the change through
			// that same object or through getPhoneNumber.
			phone.setPhoneNumber(phoneView.getText().toString().trim());
			phone.setPhoneNumberType(typeView.getSelectedItem().toString().trim());
			if ( onConfirmListener != null ) {
				onConfirmListener.onConfirm();
			}
		}
	}

	public void setPhoneNumber(CNUserPhone cnUserPhone) {
		phone = cnUserPhone;
	}

	public CNUserPhone getPhoneNumber() {
		return phone;
	}


	/**
	 * Returns true only when the transport reports an error for the "number" field, after marking
	 * that field. Any other errors are left for the caller.
	 */
	public boolean handleValidationErrors(CNUpdateTransport transport) {
		boolean handled = false;
		if ( transport.hasError("number") ) {
			showPhoneNumberError();
			handled = true;
		}

		return handled;
	}

	public void isDelete(boolean isDelete){
		this.isDelete = isDelete;
	}
}
