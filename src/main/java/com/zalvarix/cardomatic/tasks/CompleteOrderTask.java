/*
 * Posts order parameters to the complete-order endpoint on a background thread and reports to the
 * Notify caller with code 11. params[0] must be the Notify and params[1] a list of name-value
 * pairs. The whole response string is the result when it carries success or warning, and null
 * covers every other outcome.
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

public class CompleteOrderTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;
    
    @Override
    protected String doInBackground(Object... params) {
        // Kept in a field so onPostExecute, which runs on the UI thread, can reach the caller.
        notifier = (Notify)params[0];
        @SuppressWarnings("unchecked")
        ArrayList<NameValuePair> parameters = (ArrayList<NameValuePair>)params[1];
        String url = API.getCompleteOrderURL();
        
        try {
            JSONObject orderReturn = REST.getJSONObjectFromPost(new URL(url), parameters);
            if (orderReturn == null) return null;
            if (orderReturn.has("error")) {
                Log.e("Error in completing order");
                // error.text has to be an object; if it is a plain string, getJSONObject throws
                // JSONException, which is logged as bad JSON and still ends in null.
                JSONObject errorMessage = orderReturn.getJSONObject("error")
                                                     .getJSONObject("text");
                Log.e(errorMessage.toString());
                return null;
            } else if (orderReturn.has("success") || orderReturn.has("warning")) {
                
                // A warning is passed on as success too; a response with none of the three keys
                // falls through to the null below.
                return orderReturn.toString();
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
            notifier.onFailure(11, null);
        } else {
            notifier.onSuccess(11, result);
        }
    }
}
