package com.zalvarix.cardomatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarix.cardomatic.adapters.StateSpinnerAdapter;
import com.zalvarix.cardomatic.model.Address;
import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Prefs;
import com.zalvarix.cardomatic.utils.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Recipient extends Activity implements View.OnClickListener {

	/**
	 * Two-line form, street then "City, ST Zip": "12 Main St\nSpringfield, IL 62701" gives 12 Main
	 * St, Springfield, IL and 62701. The class [\S|\s] matches any character and the two leading
	 * groups are greedy, so group 1 ends at the last newline and group 2 at the last comma that
	 * still let the rest match. The state and zip groups may match empty, so text with no zip
	 * still matches.
	 */
	private static final Pattern addressPattern1 = Pattern.compile("([\\S|\\s]*)\\n([\\S|\\s]*),\\s*(\\S*)\\s*(\\S*)");//match address 1, city, state, zipcode
	/**
	 * Single-line comma form: "12 Main St, Springfield, IL 62701" gives the same four groups. It
	 * is tried only when addressPattern3 and addressPattern1 find nothing.
	 */
	private static final Pattern addressPattern2 = Pattern.compile("([\\S|\\s]*),\\s*([\\S|\\s]*),\\s*(\\S*)\\s*(\\S*)");//match address 1, city, state, zipcode
	/**
	 * Two street lines, then city, state and zip. Any text this matches is also matched by
	 * addressPattern1, so it is tried first.
	 */
	private static final Pattern addressPattern3 = Pattern.compile("([\\S|\\s]*)\\n([\\S|\\s]*)\\n([\\S|\\s]*),\\s*(\\S*)\\s*(\\S*)");//match address 1, address 2, city, state, zipcode 
	
	private EditText nameOnResidenceEntry;
	private EditText address1Entry;
	private EditText address2Entry;
	private EditText cityEntry;
	private EditText zipcodeEntry;
	private Spinner stateSpinner;
	private Spinner countrySpinner;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell a contact pick
	 * from a sent-card choice.
	 */
	private static final int PICK_ADDRESS = 0;//contact code
	private static final int CHOOSE_FROM_SENT_CARDS = 1;
	
	/**
	 * Cached in onCreate so onClick can read the hint strings that name missing fields.
	 */
	private Resources resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipient);
		resources = getResources();
		
		//add on click listeners to buttons
		LinearLayout previousAddressButton = (LinearLayout)findViewById(R.id.use_previous_address_button);
		previousAddressButton.setOnClickListener(this);
		
		LinearLayout getAddressButton = (LinearLayout)findViewById(R.id.get_address_contacts_button);
		getAddressButton.setOnClickListener(this);
		
		TextView saveButton = (TextView)findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		
		//steal focus from the entry fields
		RelativeLayout headerBar = (RelativeLayout) findViewById(R.id.header_bar);
		headerBar.requestFocus();
		
		//set up fields
		nameOnResidenceEntry = (EditText) findViewById(R.id.name_on_residence_entry);
		address1Entry = (EditText) findViewById(R.id.address1_entry);
		address2Entry = (EditText) findViewById(R.id.address2_entry);
		cityEntry = (EditText) findViewById(R.id.city_entry);
		zipcodeEntry = (EditText) findViewById(R.id.zipcode_entry);
		
		//State spinner
		stateSpinner = (Spinner) findViewById(R.id.state_spinner);
		StateSpinnerAdapter adapter = new StateSpinnerAdapter(this, R.layout.state_spinner_item, getResources()
                .getTextArray(R.array.states_array));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(adapter);
		
		//Country Spinner
		countrySpinner  = (Spinner) findViewById(R.id.country_spinner);
		StateSpinnerAdapter countryAdapter = new StateSpinnerAdapter(this, R.layout.state_spinner_item, getResources()
                .getTextArray(R.array.countries_array));
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);
		
		//fetch from selected card and populate fields if available
		if(Card.getSelectedCard() != null && Card.getSelectedCard().getRecipient() != null){
			Address recipient = Card.getSelectedCard().getRecipient();
			nameOnResidenceEntry.setText(recipient.getNameOnResidence());
			address1Entry.setText(recipient.getLine1());
			address2Entry.setText(TextUtils.isEmpty(recipient.getLine2()) ? "" : recipient.getLine2());
			cityEntry.setText(recipient.getCity());
			stateSpinner.setSelection(Address.getStatePosition(recipient.getState()));
			zipcodeEntry.setText(recipient.getZip());
		}
		// Runs last because setFonts dereferences the entry fields assigned above.
		setFonts();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.save_button:
			// Every empty field is collected before reporting, so one toast names them all, joined
			// with ", ".
			ArrayList<String> missingFields = new ArrayList<String>();
			String nameOnResidence = nameOnResidenceEntry.getText().toString().trim();
			String address1 = address1Entry.getText().toString().trim();
			String address2 = address2Entry.getText().toString().trim();
			String city = cityEntry.getText().toString().trim();
			String state = stateSpinner.getSelectedItem().toString();
			String zipcode = zipcodeEntry.getText().toString().trim();
			
			if(TextUtils.isEmpty(nameOnResidence)){
				missingFields.add(resources.getString(R.string.hint_name_on_residence));
			}
			if(TextUtils.isEmpty(address1)){
				missingFields.add(resources.getString(R.string.hint_address1));
			}
			if(TextUtils.isEmpty(city)){
				missingFields.add(resources.getString(R.string.hint_city));
			}
			// The spinner's "State" placeholder entry counts as missing.
			if(TextUtils.isEmpty(state) || state.equals("State")){
				missingFields.add(resources.getString(R.string.hint_state));
			}
			if(TextUtils.isEmpty(zipcode)){
				missingFields.add(resources.getString(R.string.hint_zipcode));
			}
			
			if(missingFields.size() != 0){
				Toast.makeText(this, "Missing fields: "+Utils.join(missingFields, ", "), Toast.LENGTH_SHORT).show();
			} else if(!Utils.hasFirstAndLastName(nameOnResidence)){
				Toast.makeText(this, "Name on Envelope should include a first and last name", Toast.LENGTH_SHORT).show();
			} else {//alls good
				// An empty address2 is stored as is; the country spinner is not read.
				Address recipientAddress = new Address(nameOnResidence, address1, address2, city, state, zipcode);
				// The recipient reaches the caller through the shared selected card, not through
				// the result Intent; the caller only gets RESULT_OK.
				Card.setSelectedCardRecipient(recipientAddress);
				
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.get_address_contacts_button:
			//get address from contact list if possible
        	Intent intent = new Intent(Intent.ACTION_PICK);
        	intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        	// The chosen contact arrives in onActivityResult under PICK_ADDRESS.
        	startActivityForResult(intent, PICK_ADDRESS);
			break;
		case R.id.use_previous_address_button:
			// -1 means no website account is linked, so there are no previous orders to list.
			if(Prefs.getWebsiteCustomerId(this) != -1){
				//allow user to choose from previous addresses
				Intent previousCards = new Intent(this, SentCards.class);
				// In this mode SentCards writes the chosen card's recipient to the selected card
				// and returns RESULT_OK, which the CHOOSE_FROM_SENT_CARDS branch of
				// onActivityResult reads back.
				previousCards.putExtra(SentCards.CHOOSE_ADDRESS, true);
				startActivityForResult(previousCards, CHOOSE_FROM_SENT_CARDS);
			} else {//app is not connected to a website account
				Toast.makeText(this, "Connect this app to your zalvarix.com account in My Account to access previous orders", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * Set Fonts
	 */
	protected void setFonts(){
        // Typefaces are loaded from assets on each call; the regular face goes to labels and
        // entries, the medium face to the save button and subheader.
        AssetManager mgr = getAssets();
        Typeface fagoCoRegLfRom = Typeface.createFromAsset(mgr, "fonts/FagoCoRegLfRom.ttf");
        Typeface fagoCoLfMedium = Typeface.createFromAsset(mgr, "fonts/FagoCoLf-Medium.ttf");
        
        TextView saveButton = (TextView) findViewById(R.id.save_button);
        
        TextView previousAddressLabel = (TextView) findViewById(R.id.use_previous_address_label);
        previousAddressLabel.setTypeface(fagoCoRegLfRom);
        TextView getAddressLabel = (TextView) findViewById(R.id.get_address_contacts_label);
        getAddressLabel.setTypeface(fagoCoRegLfRom);
        
        saveButton.setTypeface(fagoCoLfMedium);
        nameOnResidenceEntry.setTypeface(fagoCoRegLfRom);
        address1Entry.setTypeface(fagoCoRegLfRom);
        address2Entry.setTypeface(fagoCoRegLfRom);
        cityEntry.setTypeface(fagoCoRegLfRom);
        zipcodeEntry.setTypeface(fagoCoRegLfRom);
        
        TextView subheaderText = (TextView) findViewById(R.id.subheader_text);
        subheaderText.setTypeface(fagoCoLfMedium);
        
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or any other request code changes nothing.
		if(requestCode == PICK_ADDRESS && resultCode == Activity.RESULT_OK){
        	Uri contactData = data.getData();	
        	Cursor addrCur;
        	String name = null;
            String street = null;
            String street2 = null;
            String city = null;
            String state = null;
            String zipcode = null;
            
            // Set when the formatted address matched no pattern; it keeps the fields below from
            // being overwritten.
            boolean invalidICSFormat = false;
            // Counts postal rows but stops at 2: one for the row read and one if another follows.
            // Only its greater-than-one test is used.
            int numberOfAddresses = 0;
            
        	Log.v("contact data: "+contactData.toString());
        	
        	// Up to GINGERBREAD_MR1, street, city, region and postcode are read from their own
        	// columns; street2 stays null on this path.
        	if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {//older platforms: read the structured postal fields
	            final String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	            // The picked contact URI's last path segment serves as CONTACT_ID, and the MIME
	            // type restricts rows to postal addresses.
	            String[] params = new String[] { contactData.getLastPathSegment(), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
	            addrCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, params, null);

	            // Only the first postal row is read; with no rows every value stays null and the
	            // no-address toast below fires.
	            if(addrCur.moveToNext()) {
	                
	                name = addrCur.getString(addrCur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
	                street = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
	                city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
	                state = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
	                zipcode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));

	                Log.v("Name " + name);
	                Log.v("Street " + street);
	                Log.v("City " + city);
	                Log.v("State " + state);
	                Log.v("Postal Code " + zipcode  );
	                
	                numberOfAddresses++;
	            }

	            // A second row only marks the contact as having several addresses.
	            if(addrCur.moveToNext()) {
	                numberOfAddresses++;
	            }
	            addrCur.close();
        	}else{
        		final String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	            String[] params = new String[] { contactData.getLastPathSegment(), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
	            addrCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, params, null);

	            if(addrCur.moveToNext()) {
	                //parse the full address text with the patterns above
	                name = addrCur.getString(addrCur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
	                // The formatted address is one multi-line string; "12 Main St\nApt
	                // 4\nSpringfield, IL 62701" matches addressPattern3 and fills both street
	                // lines, Springfield, IL and 62701.
	                String address = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
	                
	    			Matcher addressMatch1 = addressPattern1.matcher(address);
					Matcher addressMatch2 = addressPattern2.matcher(address);
					Matcher addressMatch3 = addressPattern3.matcher(address);
	    			
					try{
		    			// Order matters: the two-street-line form first, then the newline form, then the
		    			// single-line comma form.
		    			if(addressMatch3.find()){
		    				street = addressMatch3.group(1);//line 1
		    				street2 = addressMatch3.group(2);//line 2
			                city = addressMatch3.group(3);
			                state = addressMatch3.group(4);
			                zipcode = addressMatch3.group(5);
			                numberOfAddresses++;
		    			}else if(addressMatch1.find()) {
							int numGroups = addressMatch1.groupCount();
			                Log.v("Num groups: "+numGroups);
			                street = addressMatch1.group(1);
			                city = addressMatch1.group(2);
			                state = addressMatch1.group(3);
			                zipcode = addressMatch1.group(4);
			                numberOfAddresses++;
		    			}else if(addressMatch2.find()) {
							int numGroups = addressMatch2.groupCount();
			                Log.v("Num groups: "+numGroups);
			                street = addressMatch2.group(1);
			                city = addressMatch2.group(2);
			                state = addressMatch2.group(3);
			                zipcode = addressMatch2.group(4);
			                numberOfAddresses++;
		    			}else{
		    				//show dialog describing the expected address format
			            	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			            	dialogBuilder.setTitle("Invalid Address");
			            	dialogBuilder.setMessage("Address must be in the following format:\n\nAddress Line 1\nAddress Line 2 (optional)\nCity, State Zip");
			            	dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{	
									dialog.dismiss();
								}
			            	});
			            	dialogBuilder.create().show();
			            	invalidICSFormat = true;
		    			}
					}catch(IllegalStateException e){ }
					
					if(addrCur.moveToNext()) {
		                numberOfAddresses++;
		            }
					
	                Log.v("Name " + name);
	                Log.v("Street " + street);
	                Log.v("City " + city);
	                Log.v("State " + state);
	                Log.v("Postal Code " + zipcode);
	            }
	            addrCur.close();
        	}
        	if(!invalidICSFormat) {
                // street2 is not part of this emptiness test, so a contact whose only value is a
                // second street line still counts as empty.
                if(TextUtils.isEmpty(name) && TextUtils.isEmpty(street) && TextUtils.isEmpty(city) && TextUtils.isEmpty(state) && TextUtils.isEmpty(zipcode)){
                	Toast.makeText(this, "Contact did not have any address information", Toast.LENGTH_SHORT).show();
                } else {//set fields to values
                	nameOnResidenceEntry.setText(name);
        		  	address1Entry.setText(street);
        	    	address2Entry.setText(street2);
        	    	cityEntry.setText(city);
        	    	// The contact's state text is mapped to a spinner position by
        	    	// Address.getStatePosition.
        	    	stateSpinner.setSelection(Address.getStatePosition(state));
        	    	zipcodeEntry.setText(zipcode);
        	    	
        	    	// The toast only warns; the first row's values are already shown.
        	    	if(numberOfAddresses > 1){
        	    		Toast.makeText(this, "Contact has multiple addresses - first address selected", Toast.LENGTH_SHORT).show();
        	    	}
                }
            }
        } else if(requestCode == CHOOSE_FROM_SENT_CARDS && resultCode == Activity.RESULT_OK){
        	Address newRecipient = Card.getSelectedCard().getRecipient();
			nameOnResidenceEntry.setText(newRecipient.getNameOnResidence());
			address1Entry.setText(newRecipient.getLine1());
			address2Entry.setText(newRecipient.getLine2());
			cityEntry.setText(newRecipient.getCity());
			stateSpinner.setSelection(Address.getStatePosition(newRecipient.getState()));
			zipcodeEntry.setText(newRecipient.getZip());
        }
    }
}
