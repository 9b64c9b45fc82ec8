/*
 * Pairs a Card with the date it was sent, and keeps sent cards in a static cache keyed by card id
 * plus an ordered list of ids that gives display positions. getCardFromJSON builds CardData and
 * Card from the same JSON object, parses the sent date and caches the result. insertSentCard
 * caches as well and records the card at a position. Clearing removes only the position list, not
 * the cache.
 */
package com.zalvarix.cardomatic.model;

import com.zalvarix.cardomatic.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SentCard {

    private Card card;
    private Date sentDate;
    
    private static final String SENTDATE = "sentDate";
    
    /**
     * A later card with the same id replaces the earlier entry.
     */
    private static HashMap<String, SentCard> sentCardsCache = new HashMap<String, SentCard>();
    private static ArrayList<String> sentCards = new ArrayList<String>();
    /**
     * Parses two-digit month, two-digit day and four-digit year separated by slashes; one
     * formatter instance is shared by all parses.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    
    public static void addSentCard(SentCard card) {
        sentCardsCache.put(card.getCardId(), card);
    }
    
    public static void insertSentCard(int position, SentCard card) {
        addSentCard(card);
        
        // The same shifting rule as ArrayList.add(index) applies, so position must not exceed the
        // current list size.
        sentCards.add(position, card.getCardId());
    }
    
    public static void clearSentCards() {
        sentCards.clear();
    }
    public static SentCard getCardByPosition(int position) {
        // Null for positions at or past the end of the list.
        return (position >= sentCards.size() ? null : sentCardsCache.get(sentCards.get(position)));
    }
    
    public static int getNumSentCards() {
        return sentCards.size();
    }
        
    public SentCard(Card card, Date sentDate) {
        this.card = card;
        this.sentDate = sentDate;
    }

    public String getCardId() {
        return card.getCardId();
    }
    
    public Card getCard() {
        return card;
    }
    
    public Date getSentDate() {
        return sentDate;
    }
    
    public static SentCard getCardFromJSON(JSONObject card) {
        SentCard newSentCard = null;
        
        try {
            CardData newCardData = CardData.getCardFromJSON(card);
            Card newCard = Card.getCardFromJSON(card, newCardData);
            // An unparsable or missing sentDate throws ParseException or JSONException, so the
            // card is not cached and null is returned.
            newSentCard = new SentCard(newCard, dateFormat.parse(card.getString(SENTDATE)));
            
            // Caching happens only after every parse step has succeeded.
            SentCard.addSentCard(newSentCard);
        } catch (JSONException e) {
            Log.e("Error in parsing SentCard" , e);
        } catch (ParseException e) {
            Log.e("Error in parsing SentCard" , e);
        }
        return newSentCard;
    }
}
