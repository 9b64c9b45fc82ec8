/*
 * Loads the category list and reports with code 14, updating Category's loading state around the
 * request. categoriesLoading is set in the background before any network work, and
 * categoriesLoaded or categoriesNotLoaded follows on the UI thread. The success result is the
 * category count as a string.
 */
package com.zalvarix.cardomatic.tasks;

import android.os.AsyncTask;

import com.zalvarix.cardomatic.model.Category;
import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.REST;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoriesTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;
    
    @Override
    protected String doInBackground(Object... params) {
        // Runs first, before the notifier cast, so the loading state is set even if later steps
        // fail.
        Category.categoriesLoading();
        
        notifier = (Notify)params[0];

        String url = API.getCategoriesURL();
        
        try {
            JSONObject categoriesReturn = REST.getJSONObject(new URL(url));
            if (categoriesReturn == null) return null;
            if (categoriesReturn.has("error")) {
                Log.e("Error in retrieving categories");
                JSONObject errorMessage = categoriesReturn.getJSONObject("error")
                                                          .getJSONObject("text");
                Log.e(errorMessage.toString());
                return null;
            } else {
                JSONArray categories = categoriesReturn.getJSONArray("categories");
                // Category parses and stores the array; a JSONException raised inside it is caught
                // below and gives null.
                Category.populateCategoriesFromJSON(categories);
                
                // For example 12 stored categories give "12"; zero categories still give the
                // non-null "0", which counts as success.
                return String.valueOf(Category.getNumCategories());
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
        // A null result covers the error response, no reply, bad URL and bad JSON cases alike.
        if (result == null) {
            // State is updated before the callback so the listener sees the final loading state.
            Category.categoriesNotLoaded();
            notifier.onFailure(14, null);
        } else {
            Category.categoriesLoaded();
            notifier.onSuccess(14, result);
        }
    }
}
