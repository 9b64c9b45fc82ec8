/*
 * Android screen for editing the user's account email and sender mailing address. onCreate binds
 * the views, fills the state and country spinners from string arrays, prefills the fields from
 * Prefs and then applies asset fonts. Tapping save checks the email only when no website customer
 * id is stored, then checks the required address fields and the name. On success it stores the
 * address in Prefs, attaches it to the selected card when that card has card data, returns
 * RESULT_OK and closes.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarix.cardomatic.adapters.StateSpinnerAdapter;
import com.zalvarix.cardomatic.model.Address;
import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.utils.Prefs;
import com.zalvarix.cardomatic.utils.Utils;

import java.util.ArrayList;

/**
 * Serves as its own click listener, and only the save button is registered with it.
 */
public class MyAccountDetails extends Activity implements View.OnClickListener {
	
	private EditText emailEntry;
	private EditText emailConfirmEntry;
	private EditText nameEntry;
	private EditText address1Entry;
	private EditText address2Entry;
	private EditText cityEntry;
	private Spinner stateSpinner;
	private Spinner countrySpinner;
	private EditText zipcodeEntry;
	private TextView saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_account_details);
		
		emailEntry = (EditText) this.findViewById(R.id.email_entry);
		emailConfirmEntry = (EditText) this.findViewById(R.id.emailconfirm_entry);
		nameEntry = (EditText) this.findViewById(R.id.name_entry);
		address1Entry = (EditText) this.findViewById(R.id.address1_entry);
		address2Entry = (EditText) this.findViewById(R.id.address2_entry);
		cityEntry = (EditText) this.findViewById(R.id.city_entry);
		zipcodeEntry = (EditText) this.findViewById(R.id.zipcode_entry);
		saveButton = (TextView) this.findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		
		stateSpinner = (Spinner) this.findViewById(R.id.state_spinner);
	    // The state list comes from the states string array, and the selection is restored later
	    // by position through Address.getStatePosition.
	    StateSpinnerAdapter adapter = new StateSpinnerAdapter(this, R.layout.state_spinner_item, getResources().getTextArray(R.array.states_array));
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    stateSpinner.setAdapter(adapter);

	    countrySpinner = (Spinner) this.findViewById(R.id.country_spinner);
	    StateSpinnerAdapter countryAdapter = new StateSpinnerAdapter(this, R.layout.state_spinner_item, getResources().getTextArray(R.array.countries_array));
	    countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    countrySpinner.setAdapter(countryAdapter);
		
		// Runs after both adapters are set so the stored state maps onto a loaded spinner list;
		// fonts come last because setFonts dereferences the bound view fields.
		populateFieldsFromSettings();
		setFonts();
	}
	
	protected void setFonts() {
		AssetManager mgr = getAssets();
		// Each call builds three new Typeface objects from the assets folder.
		Typeface fagoCoRegLfRom = Typeface.createFromAsset(mgr, "fonts/FagoCoRegLfRom.ttf");
		Typeface fagoCoMediumItalic = Typeface.createFromAsset(mgr, "fonts/FagoCo-MediumItalic.ttf");
		Typeface fagoCoLfMedium = Typeface.createFromAsset(mgr, "fonts/FagoCoLf-Medium.ttf");
		
		emailEntry.setTypeface(fagoCoRegLfRom);
		emailConfirmEntry.setTypeface(fagoCoRegLfRom);
		nameEntry.setTypeface(fagoCoRegLfRom);
		address1Entry.setTypeface(fagoCoRegLfRom);
		address2Entry.setTypeface(fagoCoRegLfRom);
		cityEntry.setTypeface(fagoCoRegLfRom);
		zipcodeEntry.setTypeface(fagoCoRegLfRom);
		saveButton.setTypeface(fagoCoLfMedium);
		
		TextView defaultAddressInfoLabel = (TextView) this.findViewById(R.id.default_address_info_label);
		defaultAddressInfoLabel.setTypeface(fagoCoMediumItalic);
	}
	
	private void populateFieldsFromSettings() {
		// Both email boxes get the same stored value, so saving without edits passes the match
		// check.
		emailEntry.setText(Prefs.getAccountInfo(this, "email"));
		emailConfirmEntry.setText(Prefs.getAccountInfo(this, "email"));
		nameEntry.setText(Prefs.getAccountInfo(this, "name"));
		address1Entry.setText(Prefs.getAccountInfo(this, "address1"));
		address2Entry.setText(Prefs.getAccountInfo(this, "address2"));
		cityEntry.setText(Prefs.getAccountInfo(this, "city"));
		stateSpinner.setSelection(Address.getStatePosition(Prefs.getAccountInfo(this, "state")));
		zipcodeEntry.setText(Prefs.getAccountInfo(this, "zip"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_button:
			// Users without a website account must supply and confirm an email first
			if (Prefs.getWebsiteCustomerId(this) == -1) {
				String email = emailEntry.getText().toString().trim();
				String emailConfirm = emailConfirmEntry.getText().toString().trim();
				if (TextUtils.isEmpty(email)) {
					Toast.makeText(this, "Email is required to send a card", Toast.LENGTH_SHORT).show();
				} else if (!email.equals(emailConfirm)) {
					Toast.makeText(this, "Email addresses must match", Toast.LENGTH_SHORT).show();
				} else {
					// The email is stored before the address is checked, so it stays saved even if
					// the address check then fails.
					Prefs.setEmail(this, email);
					checkAddressFields();	
				}
			} else {
				checkAddressFields();						
			}
			break;
		}
	}
	
	private void checkAddressFields() {
		// Labels of every missing field are gathered so one toast lists them all; an empty name
		// and city give "Missing fields: " plus the two hint strings joined by ", ".
		ArrayList<String> missingFields = new ArrayList<String>();
		String name = nameEntry.getText().toString().trim();
		String address1 = address1Entry.getText().toString().trim();
		// The second address line is optional and is never checked for emptiness.
		String address2 = address2Entry.getText().toString().trim();
		String city = cityEntry.getText().toString().trim();
		String state = stateSpinner.getSelectedItem().toString();
		String zipcode = zipcodeEntry.getText().toString().trim();
		
		Resources resources = this.getResources();
		if (TextUtils.isEmpty(name))
			missingFields.add(resources.getString(R.string.hint_name));
		if (TextUtils.isEmpty(address1))
			missingFields.add(resources.getString(R.string.hint_address1));
		if (TextUtils.isEmpty(city))
			missingFields.add(resources.getString(R.string.hint_city));
		// A selected item of "State" counts as no selection.
		if (TextUtils.isEmpty(state) || state.equals("State"))
			missingFields.add(resources.getString(R.string.hint_state));
		if (TextUtils.isEmpty(zipcode))
			missingFields.add(resources.getString(R.string.hint_zipcode));
		
		if (missingFields.size() != 0) {
			Toast.makeText(this, "Missing fields: " + Utils.join(missingFields, ", "), Toast.LENGTH_SHORT).show();
		} else if (!Utils.hasFirstAndLastName(name)) {
			Toast.makeText(this, "Name should include a first and last name", Toast.LENGTH_SHORT).show();
		} else {
			Address senderAddress = new Address(name, address1, address2, city, state, zipcode);
			Prefs.setSenderAddress(this, name, address1, address2, city, state, zipcode);
			// The sender goes onto the card only when a selected card with card data exists;
			// otherwise the address lives only in Prefs.
			if (Card.getSelectedCard() != null && Card.getSelectedCard().getCardData() != null) {
				Card.setSelectedCardSender(senderAddress);
			}
			// Only this path sets a result; a failed check shows a toast and leaves the screen
			// open.
			setResult(RESULT_OK);
			finish();
		}
	}

}
