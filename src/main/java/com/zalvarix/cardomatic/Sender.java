/*
 * Collects the sender name for the shared selected card, whose sender address comes from account
 * settings. onCreate fills the name from the card's sender when
 * Card.getSelectedCard().populateSender returns true, then lets a non-empty saved account name
 * replace it. Saving needs a non-empty two-part name, which is stored as the account name; if
 * populateSender returns true again, the name is written onto that sender, the sender is set back
 * on the card and the screen finishes with RESULT_OK. Otherwise a dialog offers MyAccountDetails
 * to set the address.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarix.cardomatic.model.Address;
import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.utils.Prefs;
import com.zalvarix.cardomatic.utils.Utils;

import java.util.ArrayList;

public class Sender extends Activity implements View.OnClickListener {

	private EditText nameOnEnvelopeEntry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sender);
		
		//add on click listeners to buttons
		LinearLayout showAddressButton = (LinearLayout)findViewById(R.id.show_address_button);
		showAddressButton.setOnClickListener(this);
		
		TextView saveButton = (TextView)findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		
		//steal focus from the name entry field
		RelativeLayout headerBar = (RelativeLayout)findViewById(R.id.header_bar);
		headerBar.requestFocus();
		
		//set up fields
		nameOnEnvelopeEntry = (EditText) findViewById(R.id.name_on_envelope_entry);
		
		//fetch from selected card and populate fields if available
		if(Card.getSelectedCard().populateSender(this)){
			Address sender = Card.getSelectedCard().getSender();
			nameOnEnvelopeEntry.setText(sender.getNameOnResidence());
		}
		// Runs after the card prefill, so a stored account name wins over the card's sender name.
		String accountName = Prefs.getAccountInfo(this, "name");
		if(!TextUtils.isEmpty(accountName)){
			nameOnEnvelopeEntry.setText(accountName);
		}
		setFonts();
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.save_button:
			// With one required field, this list holds at most one entry.
			ArrayList<String> missingFields = new ArrayList<String>();
			Resources resources = getResources();
			String nameOnEnvelope = nameOnEnvelopeEntry.getText().toString().trim();
			
			if(TextUtils.isEmpty(nameOnEnvelope)){
				missingFields.add(resources.getString(R.string.hint_name_on_envelope));
			}
			
			if(missingFields.size() != 0){
				Toast.makeText(this, "Missing fields: "+Utils.join(missingFields, ", "), Toast.LENGTH_SHORT).show();
			} else if(!Utils.hasFirstAndLastName(nameOnEnvelope)){
				Toast.makeText(this, "Name on Envelope should include a first and last name", Toast.LENGTH_SHORT).show();
			} else {//alls good
				// Stored before the address check, so the name is kept even when the address
				// dialog appears instead of finishing.
				Prefs.setAccountName(this, nameOnEnvelope);
				// The result of this call, not the one from onCreate, decides between finishing
				// and the dialog.
				if(Card.getSelectedCard().populateSender(this)){
					Address sender = Card.getSelectedCard().getSender();
					sender.setNameOnResidence(nameOnEnvelope);
					Card.setSelectedCardSender(sender);
					
					setResult(RESULT_OK);
					finish();
				}else{
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	            	dialogBuilder.setTitle("Address missing");
	            	dialogBuilder.setMessage("Your address has not been set.  Tap OK to view the address screen to set your default address.");
	            	dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){
							// Starts MyAccountDetails without a result; this screen stays open and
							// save must be tapped again.
							Intent myAccountDetails = new Intent(Sender.this, MyAccountDetails.class);
							Sender.this.startActivity(myAccountDetails);
						}
	            	});
	            	dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
	            	});
	            	dialogBuilder.create().show();
				}
			}
			break;
		case R.id.show_address_button:
			Intent showAddress = new Intent(this, MyAccountDetails.class);
			startActivity(showAddress);
			
			break;
		}
	}
	
	/**
	 * Set Fonts
	 */
	protected void setFonts(){
        // The regular face goes to the label, the entry and the address label; the medium face to
        // the save button and subheader.
        AssetManager mgr = getAssets();
        Typeface fagoCoRegLfRom = Typeface.createFromAsset(mgr, "fonts/FagoCoRegLfRom.ttf");
        Typeface fagoCoLfMedium = Typeface.createFromAsset(mgr, "fonts/FagoCoLf-Medium.ttf");
        
        TextView showAddressLabel = (TextView) findViewById(R.id.show_address_label);
        showAddressLabel.setTypeface(fagoCoRegLfRom);
        TextView saveButton = (TextView) findViewById(R.id.save_button);
        saveButton.setTypeface(fagoCoLfMedium);
        nameOnEnvelopeEntry.setTypeface(fagoCoRegLfRom);
        
        TextView nameOnEnvelopeLabel = (TextView) findViewById(R.id.name_on_envelope_label);
        nameOnEnvelopeLabel.setTypeface(fagoCoRegLfRom);
        
        TextView subheaderText = (TextView) findViewById(R.id.subheader_text);
        subheaderText.setTypeface(fagoCoLfMedium);
    }
}
