/*
 * Shows the selected card before purchase: its thumbnail, price, recipient address, sender, and
 * buttons that open preview, photo, recipient, sender, message and order-confirmation screens.
 * Shared state is the selected card reached through Card's static methods. onCreate fills in its
 * card data when missing, using a card id extra or a sent card's position, and, when opened from a
 * sent card, copies that card's message, style, photo, recipient and sender into it. The recipient
 * and sender pickers are started for a result, and onActivityResult rereads the selected card to
 * refresh the labels. setFonts runs last in onCreate.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarix.cardomatic.model.Address;
import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.model.CardData;
import com.zalvarix.cardomatic.model.SentCard;
import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewCard extends Activity implements View.OnClickListener {

	/**
	 * Request codes for the pickers; onActivityResult switches on them.
	 */
	private static final int SELECT_RECIPIENT = 0;
	private static final int SELECT_SENDER = 1; 

	/**
	 * Intent extra keys; onCreate fills the screen and sets click listeners only when at least one
	 * is present.
	 */
	public final static String CARD_ID = "cardid";
	public final static String SENTCARD_POSITION = "sentcardposition";

	private TextView priceTextView;
	private TextView address1TextView;
	private TextView address2TextView;
	private TextView address3TextView;
	private TextView address4TextView;
	private TextView toButtonTextView;
	private TextView fromButtonTextView;
	/**
	 * Set only when onCreate had to load card data; when it stays null, the preview is started
	 * without a CARD_ID extra.
	 */
	private String cardId = null;
	/**
	 * Overlay that asks whether to delete the attached photo; the delete and cancel buttons hide
	 * it again.
	 */
	private RelativeLayout deletePhotoOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);

		address1TextView = (TextView) findViewById(R.id.address_1);
		address2TextView = (TextView) findViewById(R.id.address_2);
		address3TextView = (TextView) findViewById(R.id.address_3);
		address4TextView = (TextView) findViewById(R.id.address_4);
		toButtonTextView = (TextView) findViewById(R.id.to_button_label);
		fromButtonTextView = (TextView) findViewById(R.id.from_button_label);
		deletePhotoOverlay = (RelativeLayout) findViewById(R.id.photo_delete);

		Intent callingIntent = getIntent();
		// && binds tighter than ||, so this reads as a non-null intent that has CARD_ID or has
		// SENTCARD_POSITION; otherwise only setFonts runs and no button responds.
		if (callingIntent != null && 
				callingIntent.hasExtra(CARD_ID) ||
				callingIntent != null && 
				callingIntent.hasExtra(SENTCARD_POSITION)) {
			CardData card = null;
			// if the selected card has no card data then 
			// get the card data from the storage
			if (Card.getSelectedCard().getCardData() == null) {
				if (callingIntent.hasExtra(CARD_ID)) {
					cardId = callingIntent.getStringExtra(CARD_ID);
				} else { // position specified
					SentCard sentCard = 
							SentCard.getCardByPosition(callingIntent.getIntExtra(SENTCARD_POSITION, 0));
					cardId = sentCard.getCardId();
				}

				card = CardData.getCard(cardId);
				// Stores the loaded data on the selected card, so the else branch reuses it when
				// this screen is created again.
				Card.setSelectedCardData(card);
			} else {
				card = Card.getSelectedCard().getCardData();
			}

			ImageLoader imageLoader = API.getImageLoaderInstance(this);


			final ImageView cardImage = (ImageView) findViewById(R.id.card_image);
			cardImage.setOnClickListener(this);
			Log.v("Loading image: " + card.getThumb());
			// The thumbnail is loaded into the view by the shared image loader instance.
			imageLoader.displayImage(card.getThumb(), cardImage);

			priceTextView = (TextView) findViewById(R.id.price);
			priceTextView.setText(card.getCardPriceString());

			// if coming from a previous sent card then fill in the sender / addresses
			if (callingIntent.hasExtra(SENTCARD_POSITION)) {
				SentCard sentCard = 
						SentCard.getCardByPosition(callingIntent.getIntExtra(SENTCARD_POSITION, 0));
				Card theSentCard = sentCard.getCard();
				// copy the details of the sent card into the selected card
				Card.setSelectedCardMessage(theSentCard.getMessage());
				Card.setSelectedCardMessageStyle(theSentCard.getMessageStyle());
				Card.setSelectedCardPhotoId(theSentCard.getPhotoId());
				Card.setSelectedCardRecipient(theSentCard.getRecipient());
				Card.setSelectedCardSender(theSentCard.getSender());

				Address newRecipient = Card.getSelectedCard().getRecipient();

				address1TextView.setText(newRecipient.getLine1());
				// With no second line, the four labels read line1, "City, State", zip, and blank;
				// with a second line they read line1, line2, "City, State", zip.
				if (TextUtils.isEmpty(newRecipient.getLine2())) {
					String address2Str = newRecipient.getCity() + ", " + newRecipient.getState();
					address2TextView.setText(address2Str);
					address3TextView.setText(newRecipient.getZip());
					address4TextView.setText("");
				} else {
					address2TextView.setText(newRecipient.getLine2());
					String address3Str = newRecipient.getCity() + ", " + newRecipient.getState();
					address3TextView.setText(address3Str);
					address4TextView.setText(newRecipient.getZip());
				}

				toButtonTextView.setText("To: " + newRecipient.getNameOnResidence());
				fromButtonTextView.setText("From: " + Card.getSelectedCard().getSender().getNameOnResidence());
				
			}

			// look for the sender 
			final boolean populateTheSender = Card.getSelectedCard().populateSender(this);
			
			if (populateTheSender) {
				Address sender = Card.getSelectedCard().getSender();
				fromButtonTextView.setText("From: " + sender.getNameOnResidence());
			}

			RelativeLayout includePicButton = (RelativeLayout) findViewById(R.id.include_pic_button);
			includePicButton.setOnClickListener(this);

			LinearLayout toButton = (LinearLayout) findViewById(R.id.to_button);
			toButton.setOnClickListener(this);

			LinearLayout fromButton = (LinearLayout) findViewById(R.id.from_button);
			fromButton.setOnClickListener(this);

			LinearLayout messageButton = (LinearLayout) findViewById(R.id.message_button);
			messageButton.setOnClickListener(this);

			TextView buyCardButton = (TextView) findViewById(R.id.buycard_button);
			buyCardButton.setOnClickListener(this);

			Button deletePhotoButton = (Button) findViewById(R.id.delete_photo_button);
			deletePhotoButton.setOnClickListener(this);

			Button cancelPhotoButton = (Button) findViewById(R.id.cancel_photo_button);
			cancelPhotoButton.setOnClickListener(this);
		}
		setFonts();
	}

	public void onClick(View v) {
		// Every action reads or changes the selected card, not local copies.
		switch(v.getId()) {
		case R.id.card_image :
			Intent newActivity = new Intent(this, CardPreview.class);
			// may come from viewing an old card or a new card
			if (cardId != null) {
				newActivity.putExtra(CARD_ID, cardId);
			}
			startActivity(newActivity);
			break;
		case R.id.include_pic_button : 
			// A null or empty photo id means no photo, so the user is sent to pick one; otherwise
			// the delete overlay is offered.
			if (TextUtils.isEmpty(Card.getSelectedCard().getPhotoId())) {
				// no pic selected, take user to select a pic
				newActivity = new Intent(this, AddAPic.class);
				startActivity(newActivity);
			} else {
				// offer to delete the photo
				deletePhotoOverlay.setVisibility(RelativeLayout.VISIBLE);
			}
			break;
		case R.id.to_button : 
			newActivity = new Intent(this, Recipient.class);
			// Started for a result so onActivityResult can redraw the To label and address.
			startActivityForResult(newActivity, SELECT_RECIPIENT);
			break;
		case R.id.from_button :
			newActivity = new Intent(this, Sender.class);
			startActivityForResult(newActivity, SELECT_SENDER);
			break;
		case R.id.message_button :
			newActivity = new Intent(this, Message.class);
			startActivity(newActivity);
			break;
		case R.id.buycard_button :
			final Card card = Card.getSelectedCard();
			Address recipient = card.getRecipient();
			Address sender = card.getSender();

			// Checks run in order and stop at the first failure: recipient missing, sender
			// missing, an empty recipient field, an empty sender field; with both addresses null
			// only "To: has not been set" appears.
			if (sender == null || recipient == null) {
				if (recipient == null) {
					Toast.makeText(this, "To: has not been set", Toast.LENGTH_SHORT).show();
				} else if (sender == null) {
					Toast.makeText(this, "From: has not been set", Toast.LENGTH_SHORT).show();
				}
			} else if (TextUtils.isEmpty(recipient.getNameOnResidence()) ||
					TextUtils.isEmpty(recipient.getLine1()) ||
					TextUtils.isEmpty(recipient.getCity()) ||
					TextUtils.isEmpty(recipient.getState()) ||
					TextUtils.isEmpty(recipient.getZip())
					) {
				Toast.makeText(this, "To: is missing required fields", Toast.LENGTH_SHORT).show();
			} else if ( TextUtils.isEmpty(sender.getNameOnResidence()) ||
					TextUtils.isEmpty(sender.getLine1()) ||
					TextUtils.isEmpty(sender.getCity()) ||
					TextUtils.isEmpty(sender.getState()) ||
					TextUtils.isEmpty(sender.getZip())
					) {
				Toast.makeText(this, "From: is missing required fields", Toast.LENGTH_SHORT).show();
			} else {
				newActivity = new Intent(this, ConfirmOrder.class);
				startActivity(newActivity);
			}
			break;
		case R.id.delete_photo_button :
			// The empty string makes the next include-pic click open photo selection instead of
			// the overlay.
			Card.setSelectedCardPhotoId("");
			deletePhotoOverlay.setVisibility(RelativeLayout.GONE);
			Toast.makeText(this, "Photo deleted", Toast.LENGTH_SHORT).show();
			break;
		case R.id.cancel_photo_button :
			deletePhotoOverlay.setVisibility(RelativeLayout.GONE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK refreshes the labels, and the new values are read from the selected card,
		// not from the returned intent.
		switch (requestCode) {
		case SELECT_RECIPIENT :
			if (resultCode == RESULT_OK) {
				Address newRecipient = Card.getSelectedCard().getRecipient();
				address1TextView.setText(newRecipient.getLine1());
				if (TextUtils.isEmpty(newRecipient.getLine2())) {
					String address2Str = newRecipient.getCity() + ", " + newRecipient.getState();
					address2TextView.setText(address2Str);
					address3TextView.setText(newRecipient.getZip());
					address4TextView.setText("");
				} else {
					address2TextView.setText(newRecipient.getLine2());
					String address3Str = newRecipient.getCity() + ", " + newRecipient.getState();
					address3TextView.setText(address3Str);
					address4TextView.setText(newRecipient.getZip());
				}
				toButtonTextView.setText("To: " + newRecipient.getNameOnResidence());
			}
			break;
		case SELECT_SENDER :
			if (resultCode == RESULT_OK) {
				Address newSender = Card.getSelectedCard().getSender();
				fromButtonTextView.setText("From: " + newSender.getNameOnResidence());
			}
			break;
		}
	}

	/**
	 * Loads four typefaces from the app's assets each time it runs and applies them to the labels
	 * and buttons.
	 */
	protected void setFonts() {
		AssetManager mgr = getAssets();
		Typeface fagoCoLfMedium = Typeface.createFromAsset(mgr,
				"fonts/FagoCoLf-Medium.ttf");
		Typeface signPainterHouseBrush = Typeface.createFromAsset(mgr,
				"fonts/SignPaiHouBru.ttf");
		Typeface fagoCoRegLfRom = Typeface.createFromAsset(mgr,
				"fonts/FagoCoRegLfRom.ttf");
		Typeface chickenBasket = Typeface.createFromAsset(mgr,
				"fonts/ChickenBasket.ttf");

		// Setup each component with a font
		TextView sendToTextView = (TextView) findViewById(R.id.sendingto_text);
		sendToTextView.setTypeface(fagoCoLfMedium);

		TextView buyThisCardButton = (TextView) findViewById(R.id.buycard_button);
		buyThisCardButton.setTypeface(fagoCoLfMedium);

		final TextView photoPriceTextView = (TextView) findViewById(R.id.include_pic_price);
		photoPriceTextView.setTypeface(signPainterHouseBrush);

		// Looked up again because the field is set only inside onCreate's extras branch, and it
		// would otherwise be null here when neither extra was present.
		priceTextView = (TextView) findViewById(R.id.price);
		priceTextView.setTypeface(signPainterHouseBrush);

		address1TextView.setTypeface(fagoCoRegLfRom);
		address2TextView.setTypeface(fagoCoRegLfRom);
		address3TextView.setTypeface(fagoCoRegLfRom);
		address4TextView.setTypeface(fagoCoRegLfRom);

		TextView includePicLabelView = (TextView) findViewById(R.id.include_pic_label);
		includePicLabelView.setTypeface(fagoCoRegLfRom);

		TextView priceLabelView = (TextView) findViewById(R.id.price_label);
		priceLabelView.setTypeface(fagoCoRegLfRom);

		// The address, To and From views were found at the start of onCreate, so they exist even
		// when no extras were given.
		toButtonTextView.setTypeface(fagoCoRegLfRom);

		fromButtonTextView.setTypeface(fagoCoRegLfRom);

		TextView messageButtonLabelView = (TextView) findViewById(R.id.message_button_label);
		messageButtonLabelView.setTypeface(fagoCoRegLfRom);

		TextView tapToPreviewLabelView = (TextView) findViewById(R.id.taptopreview_label);
		tapToPreviewLabelView.setTypeface(chickenBasket);
	}
}
