/*
 * Fetches the cards of one category, parses each with CardData and records the card ids in
 * CardCategories at consecutive positions. params[0] must be the Notify and params[1] an Integer
 * category id. The result is "done" once the array is walked and null otherwise, reported with
 * code 4.
 */
package com.zalvarix.cardomatic.tasks;

import android.os.AsyncTask;

import com.zalvarix.cardomatic.model.CardCategories;
import com.zalvarix.cardomatic.model.CardData;
import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.REST;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCardsByCategoryTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;
    
    @Override
    protected String doInBackground(Object... params) {
        notifier = (Notify)params[0];

        // Unboxing a null or non-Integer params[1] throws before any request is made.
        int categoryId = (Integer)params[1];
        String url = API.getCardsURL(categoryId);
        
        try {
            JSONObject cardsReturn = REST.getJSONObject(new URL(url));
            if (cardsReturn == null) return null;
            // An error response must hold error.text as an object, otherwise JSONException ends
            // the task with null.
            if (cardsReturn.has("error")) {
                Log.e("Error in retrieving cards");
                JSONObject errorMessage = cardsReturn.getJSONObject("error")
                                                     .getJSONObject("text");
                Log.e(errorMessage.toString());
                return null;
            } else {
                // A missing cards key throws JSONException; ids inserted before a later
                // JSONException stay in CardCategories.
                JSONArray cards = cardsReturn.getJSONArray("cards");
                
                // Cards keep the response's order as their positions in the category.
                int position = 0;
                for (int i=0; i < cards.length(); i++) {                 
                    JSONObject card = cards.getJSONObject(i);
                    CardData newCard = CardData.getCardFromJSON(card);
                    // Cards that fail to parse are skipped, so the cards after them take the next
                    // free position.
                    if (newCard != null) {
                        CardCategories.insertCard(categoryId, position++, newCard.getCardId());
                    }
                }
                
                // An empty cards array still gives "done", so success does not imply any cards
                // were found.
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
        if (result == null) {
            notifier.onFailure(4, null);
        } else {
            notifier.onSuccess(4, result);
        }
    }
}
