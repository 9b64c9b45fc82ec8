/*
 * Describes one card design: its id, price, image paths and title. Every design parsed from JSON
 * goes into a static map keyed by id, so other classes can look a design up by id alone. Image
 * paths are stored relative with their spaces encoded, and they become full URLs only when read.
 */
package com.zalvarix.cardomatic.model;

import android.text.TextUtils;

import com.zalvarix.cardomatic.utils.Log;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CardData {
	private String cardId;
	private double cardPrice;
	private String thumb;
	private String cardFront;
	private String cardInterior;
	private String cardTitle;

	private static final String CARDID = "cardId";
	private static final String CARDPRICE = "price";
	private static final String THUMB = "image";
	private static final String FRONT = "frontimage";
	private static final String INTERIOR = "interiorimage";
	private static final String TITLE = "title";

	/**
	 * Unlike Card's formatter, this one prefixes a dollar sign, so 4.5 becomes "$4.50".
	 */
	private static final DecimalFormat formatter = new DecimalFormat("$0.00");

	private static HashMap<String, CardData> cardCache = new HashMap<String, CardData>();

	public static void addCard(CardData data) {
		// A later card with the same id replaces the earlier entry.
		cardCache.put(data.getCardId(), data);
	}

	public static CardData getCard(String cardId) {
		return cardCache.get(cardId);
	}

	public CardData(String cardId, double cardPrice, String thumb, String cardFront, String cardInterior, String cardTitle) {
		this.cardId = cardId;
		this.cardPrice = cardPrice;
		this.thumb = thumb;
		this.cardFront = cardFront;
		this.cardInterior = cardInterior;
		this.cardTitle = cardTitle;
	}

	public String getCardId() {
		return cardId;
	}

	public double getCardPrice() {
		return cardPrice;
	}

	public String getCardPriceString() {
		return formatter.format(cardPrice);
	}

	/**
	 * The site base that image paths are relative to; the system property cardomatic.site
	 * replaces it.
	 */
	private static String siteRoot() {
		return System.getProperty("cardomatic.site", "http://www.greetings.example");
	}

	/** Images are provided without the site's base URL. **/
	public String getThumb() {
		// An empty or null path gives null rather than the bare site root. The front and interior
		// getters follow the same rule.
		return (TextUtils.isEmpty(thumb)) ? null : (siteRoot() + thumb);
	}

	public String getCardFront() {
		return (TextUtils.isEmpty(cardFront)) ? null : (siteRoot() + cardFront);
	}

	public String getCardInterior() {
		return (TextUtils.isEmpty(cardInterior)) ? null : (siteRoot() + cardInterior);
	}

	public String getCardTitle() {
		return cardTitle;
	}

	public static CardData getCardFromJSON(JSONObject card) {
		CardData result = null;

		try {
			// A missing key or a non-numeric price throws JSONException, which is logged. The
			// result then stays null and nothing is cached.
			result = new CardData(card.getString(CARDID), card.getDouble(CARDPRICE), encodeSpaces(card.getString(THUMB)), encodeSpaces(card.getString(FRONT)), encodeSpaces(card.getString(INTERIOR)), card.getString(TITLE));
			addCard(result);
		} catch (JSONException e) {
			Log.e("Error in parsing CardData", e);
		}
		return result;
	}

	private static String encodeSpaces(String src) {
		// Only spaces are encoded, so "/img/my card.jpg" becomes "/img/my%20card.jpg" and other
		// characters pass through unchanged.
		return src.replace(" ", "%20");
	}
}
