/*
 * Models a card order: the card design, recipient and sender addresses, an optional photo, a
 * message, a handwriting style and a delivery date. One static selected card is built up step by
 * step through the static setters and read back with getSelectedCard, and resetSelectedCard starts
 * a fresh one. getCardFromJSON rebuilds an order from a JSON object, and getParams flattens an
 * order into name-value pairs. Both use the same key names.
 */
package com.zalvarix.cardomatic.model;

import android.content.Context;
import android.text.TextUtils;

import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Prefs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Card {
	private CardData cardData;
	private Address recipient;
	private Address sender;
	private String photoId;
	private String message;
	private HandwritingStyle messageStyle;

	private Date deliveryDate;

	/**
	 * Formats prices with two decimals and no currency sign, so 4.5 becomes "4.50".
	 */
	private static final DecimalFormat formatter = new DecimalFormat("0.00");
	/**
	 * Shared across the app. Each static setter writes into whichever instance this holds at that
	 * moment, so a reset drops every field at once.
	 */
	private static Card selectedCard = new Card();

	public Card() {

	}

	public Card(CardData card, Address recipient, Address sender, String photoId, String message, HandwritingStyle messageStyle, Date deliveryDate) {
		cardData = card;
		this.recipient = recipient;
		this.sender = sender;
		this.photoId = photoId;
		this.message = message;
		this.messageStyle = messageStyle;
		this.deliveryDate = deliveryDate;
	}

	public Card(CardData card, Address recipient, Address sender) {
		// Photo id and message start as empty strings, while style and delivery date stay null.
		this(card, recipient, sender, "", "", null, null);
	}

	public static void resetSelectedCard() {
		selectedCard = new Card();
	}

	public static void setSelectedCardData(CardData card) {
		selectedCard.cardData = card;
	}

	public static void setSelectedCardRecipient(Address recipient) {
		selectedCard.recipient = recipient;
	}

	public static void setSelectedCardSender(Address sender) {
		selectedCard.sender = sender;
	}

	public static void setSelectedCardPhotoId(String photoId) {
		selectedCard.photoId = photoId;
	}

	public static void setSelectedCardMessage(String message) {
		selectedCard.message = message;
	}

	/**
	 * Builds the style from its 1-based numeric id, as HandwritingStyle numbers them.
	 */
	public static void setSelectedCardMessageStyle(int id) {
		selectedCard.messageStyle = new HandwritingStyle(id);
	}

	public static void setSelectedCardMessageStyle(HandwritingStyle style) {
		selectedCard.messageStyle = style;
	}

	public static void setSelectedCardDeliveryDate(Date date) {
		selectedCard.deliveryDate = date;
	}

	public static Card getSelectedCard() {
		return selectedCard;
	}

	/**
	 * Reads the price through cardData, so the design must be set before this is called.
	 */
	public String getCardOrderPrice() {
		double price = cardData.getCardPrice();
		return formatter.format(price);
	}

	public String getCardId() {
		return cardData.getCardId();
	}

	public CardData getCardData() {
		return cardData;
	}

	public String getCardFront() {
		return cardData.getCardFront();
	}

	public String getCardThumb() {
		return cardData.getThumb();
	}

	public Address getRecipient() {
		return recipient;
	}

	public Address getSender() {
		return sender;
	}

	public String getPhotoId() {
		return photoId;
	}

	public String getMessage() {
		return message;
	}

	public HandwritingStyle getMessageStyle() {
		// A missing style falls back to style 1 on each call, but that default is never stored on
		// the card.
		if (messageStyle == null)
			return (new HandwritingStyle(1));
		return messageStyle;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public String getNameOnResidence() {
		return recipient.getNameOnResidence();
	}

	/** Prepopulate the sender from user prefs if it is not set. **/
	public boolean populateSender(Context context) {
		// Returns false only when no sender was set and the prefs gave none. An existing sender or
		// one loaded here gives true.
		if (sender == null) {
			sender = Prefs.getSenderAsAddress(context);
			return (sender != null);
		}
		return true;
	}

	/* JSON names */
	private static final String RECIPIENT_NAMEONENVELOPE = "recipientNameOnEnvelope";
	private static final String RECIPIENT_ADDRESS = "recipientAddress";
	private static final String RECIPIENT_CITY = "recipientCity";
	private static final String RECIPIENT_STATE = "recipientState";
	private static final String RECIPIENT_ZIPCODE = "recipientZipcode";

	private static final String SENDER_NAMEONENVELOPE = "senderNameOnEnvelope";
	private static final String SENDER_ADDRESS = "senderAddress";
	private static final String SENDER_CITY = "senderCity";
	private static final String SENDER_STATE = "senderState";
	private static final String SENDER_ZIPCODE = "senderZipcode";

	private static final String CARD_ID = "cardId";
	private static final String PHOTO_ID = "photoId";

	private static final String CARD_MESSAGE = "cardMessage";
	private static final String MESSAGE_STYLE = "messageStyle";

	private static final String USER_ID = "userId";
	private static final String EMAIL = "email";

	private static final String DELIVERY_DATE = "deliveryDate";

	public static Card getCardFromJSON(JSONObject card, CardData cardData) {
		Card result = null;
		try {
			Address recipient = new Address(card.getString(RECIPIENT_NAMEONENVELOPE), card.getString(RECIPIENT_ADDRESS), "", card.getString(RECIPIENT_CITY), card.getString(RECIPIENT_STATE), card.getString(RECIPIENT_ZIPCODE));
			Address sender = new Address(card.getString(SENDER_NAMEONENVELOPE), card.getString(SENDER_ADDRESS), "", card.getString(SENDER_CITY), card.getString(SENDER_STATE), card.getString(SENDER_ZIPCODE));
			result = new Card(cardData, recipient, sender);
			result.message = card.getString(CARD_MESSAGE);
			// The style arrives as a title string. The HandwritingStyle constructor turns an
			// unknown title into style 1.
			result.messageStyle = new HandwritingStyle(card.getString(MESSAGE_STYLE));
			result.photoId = card.getString(PHOTO_ID);
		} catch (JSONException e) {
			Log.e("Error in parsing Card", e);
		}
		return result;
	}

	public ArrayList<NameValuePair> getParams(Context context) {
		// Without a card design there is nothing to order, so null is returned instead of a list.
		if (cardData == null)
			return null;

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(CARD_ID, cardData.getCardId()));
		params.add(new BasicNameValuePair(SENDER_NAMEONENVELOPE, sender.getNameOnResidence()));
		// Both street lines go out as one field through getOneLineAddress, which matches the
		// single line getCardFromJSON reads back.
		params.add(new BasicNameValuePair(SENDER_ADDRESS, sender.getOneLineAddress()));
		params.add(new BasicNameValuePair(SENDER_CITY, sender.getCity()));
		params.add(new BasicNameValuePair(SENDER_STATE, sender.getState()));
		params.add(new BasicNameValuePair(SENDER_ZIPCODE, sender.getZip()));
		params.add(new BasicNameValuePair(RECIPIENT_NAMEONENVELOPE, recipient.getNameOnResidence()));
		params.add(new BasicNameValuePair(RECIPIENT_ADDRESS, recipient.getOneLineAddress()));
		params.add(new BasicNameValuePair(RECIPIENT_CITY, recipient.getCity()));
		params.add(new BasicNameValuePair(RECIPIENT_STATE, recipient.getState()));
		params.add(new BasicNameValuePair(RECIPIENT_ZIPCODE, recipient.getZip()));

		// The message and its style title are sent together, and only when the message has text.
		if (!TextUtils.isEmpty(message)) {
			params.add(new BasicNameValuePair(CARD_MESSAGE, message));
			params.add(new BasicNameValuePair(MESSAGE_STYLE, getMessageStyle().getTitle()));
		}

		// A stored website customer id, meaning any value other than -1, ties the order to that
		// id. Otherwise the stored email is sent in its place.
		if (Prefs.getWebsiteCustomerId(context) != -1)
			params.add(new BasicNameValuePair(USER_ID, Integer.toString(Prefs.getWebsiteCustomerId(context))));
		else
			params.add(new BasicNameValuePair(EMAIL, Prefs.getEmail(context)));

		if (!TextUtils.isEmpty(photoId)) {
			params.add(new BasicNameValuePair(PHOTO_ID, photoId));
		}

		if (deliveryDate != null) {
			Calendar dDate = Calendar.getInstance();
			dDate.setTime(deliveryDate);
			// Builds a year-month-day string. Calendar months count from 0, hence the +1: month
			// index 2 becomes "03", and day 5 becomes "05" through the %02d padding.
			String date = dDate.get(Calendar.YEAR) +
				"-" +
				String.format("%02d", dDate.get(Calendar.MONTH) + 1) +
				"-" +
				String.format("%02d", dDate.get(Calendar.DATE));
			params.add(new BasicNameValuePair(DELIVERY_DATE, date));
		}

		return params;
	}
}
