/*
 * Keeps an ordered list of card ids for each category number, and resolves those ids to CardData
 * through CardData's static cache. Categories are numbered from 1 and stored at index category -
 * 1. initCardCache must add the lists before any other method is used.
 */
package com.zalvarix.cardomatic.model;

import java.util.ArrayList;

public class CardCategories {
	public static final int NOCATEGORY = -1;
	public static final int BIRTHDAY = 1;
	public static final int CONGRATULATIONS = 2;
	public static final int GETWELLSOON = 3;
	public static final int GRADUATION = 4;
	public static final int HOLIDAY = 5;
	public static final int SYMPATHY = 6;
	public static final int THANKYOU = 7;
	public static final int THINKINGOFYOU = 8;

	private static ArrayList<ArrayList<String>> cardsCache = new ArrayList<ArrayList<String>>();

	private static ArrayList<String> getCardsArray(int category) {
		if (category > cardsCache.size())
			return null;

		// Category numbers are 1-based, so category 1 reads index 0.
		return cardsCache.get(category - 1);
	}

	public static String getCardId(int category, int position) {
		ArrayList<String> cards = getCardsArray(category);
		if (position >= cards.size())
			return null;
		return cards.get(position);
	}

	public static CardData getCard(int category, int position) {
		ArrayList<String> cards = getCardsArray(category);
		if (position >= cards.size())
			return null;
		return CardData.getCard(cards.get(position));
	}

	public static int getNumCards(int category) {
		return getCardsArray(category).size();
	}

	public static void insertCard(int category, int position, String cardId) {
		// Position must lie within 0..size of that category's list, and ids already at or after it
		// shift right by one.
		getCardsArray(category).add(position, cardId);
	}

	public static void clearCardCache(int category) {
		getCardsArray(category).clear();
	}

	public static void initCardCache(int numCategories) {
		for (int i = 0; i < numCategories; i++) {
			cardsCache.add(new ArrayList<String>());
		}
	}
}
