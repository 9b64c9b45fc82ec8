/*
 * Posts parameters to the PayPal initialize endpoint and returns the token string from the
 * response, reporting with code 10. params[0] must be the Notify and params[1] a list of
 * name-value pairs.
 */
package com.zalvarix.cardomatic.tasks;

import android.os.AsyncTask;

import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.REST;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InitializePayPalTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;
    
    @Override
    protected String doInBackground(Object... params) {
        notifier = (Notify)params[0];
        @SuppressWarnings("unchecked")
        ArrayList<NameValuePair> parameters = (ArrayList<NameValuePair>)params[1];
        String url = API.getInitializePayPalURL();
        
        try {
            JSONObject orderReturn = REST.getJSONObjectFromPost(new URL(url), parameters);
            if (orderReturn == null) return null;
            if (orderReturn.has("error")) {
                Log.e("Error in processing order");
                JSONObject errorMessage = orderReturn.getJSONObject("error")
                                                     .getJSONObject("text");
                Log.e(errorMessage.toString());
                return null;
            } else if (orderReturn.has("token")) {
                // A response with neither error nor token skips both branches and ends in the null
                // below.
                return orderReturn.getString("token");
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
            notifier.onFailure(10, null);
        } else {
            notifier.onSuccess(10, result);
        }
    }
}
