package com.fenlatix.services.geocode;

import android.widget.EditText;

/**
 * An address search: the search box whose text is looked up.
 */
public class SearchAddressRequest {

	private EditText adressTextField;

	public EditText getAdressTextField() {
		return adressTextField;
	}

	public void setAdressTextField(EditText adressTextField) {
		this.adressTextField = adressTextField;
	}
}
