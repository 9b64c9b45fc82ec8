/*
 * Downloads the sent cards for the customer id saved in Prefs, parses each with
 * SentCard.getCardFromJSON and places it through insertSentCard. The list is not cleared here, so
 * callers reset it with clearSentCards when they need a fresh list. The outcome is reported with
 * code 0 and no data.
 */
package com.zalvarix.cardomatic.tasks;

import android.os.AsyncTask;

import com.zalvarix.cardomatic.model.SentCard;
import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.Prefs;
import com.zalvarix.cardomatic.utils.REST;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSentCardsTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;
    
    @Override
    protected String doInBackground(Object... params) {
        notifier = (Notify)params[0];
        // Read from stored preferences, so it depends on customer data having been saved earlier.
        int customerId = Prefs.getWebsiteCustomerId(notifier.getContext());
        String url = API.getSentCardsURL(customerId);

        try {
            JSONObject cardsReturn = REST.getJSONObject(new URL(url));
            if (cardsReturn == null) return null;
            // This branch does not return; control passes the else block and reaches the null at
            // the end.
            if (cardsReturn.has("error")) {
                Log.e("Error in retrieving sent cards");
                JSONObject errorMessage = cardsReturn.getJSONObject("error")
                                                     .getJSONObject("text");
                Log.e(errorMessage.toString());
            } else {
                JSONArray cards = cardsReturn.getJSONArray("data");
                
                // Cards that fail to parse are skipped, so each card takes the next free position.
                int position = 0;
                for (int i=0; i < cards.length(); i++) {
                    JSONObject card = cards.getJSONObject(i);
                    SentCard newSentCard = SentCard.getCardFromJSON(card);
                    if (newSentCard != null) {
                        // Positions restart at 0, so existing ids shift behind the new ones: a
                        // list of [a, b] loaded with [c, d] becomes [c, d, a, b].
                        SentCard.insertSentCard(position++, newSentCard);
                    }
                }
                
                return "done";
            }
            
        } catch (MalformedURLException e) {
           Log.e("Bad url", e);
        } catch (JSONException e) {
            Log.e("Bad JSON", e);
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            // The "done" string is not forwarded; only the outcome matters to the caller.
            notifier.onSuccess(0, null);
        } else {
            notifier.onFailure(0, null);
        }
    }

}
