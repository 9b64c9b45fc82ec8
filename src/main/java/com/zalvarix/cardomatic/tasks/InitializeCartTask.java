/*
 * Posts cart parameters to the initialize-cart endpoint and reports with code 15. params[0] must
 * be the Notify and params[1] a list of name-value pairs. On success the result is the nested
 * success object serialized as text, not the whole response.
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

public class InitializeCartTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;
    
    @Override
    protected String doInBackground(Object... params) {
        notifier = (Notify)params[0];
        @SuppressWarnings("unchecked")
        ArrayList<NameValuePair> parameters = (ArrayList<NameValuePair>)params[1];
        String url = API.getInitializeCartURL();
        
        try {
            JSONObject initCartReturn = REST.getJSONObjectFromPost(new URL(url), parameters);
            if (initCartReturn == null) return null;
            // An error response needs error.text as an object; otherwise JSONException is logged
            // and null is returned.
            if (initCartReturn.has("error")) {
                Log.e("Error in processing order");
                JSONObject errorMessage = initCartReturn.getJSONObject("error")
                                                     .getJSONObject("text");
                Log.e(errorMessage.toString());
                return null;
            } else if (initCartReturn.has("success")) {
                JSONObject returnValue = initCartReturn.getJSONObject("success");
                // The caller gets only the inner object, so it must parse that string rather than
                // look for a success key.
                return returnValue.toString();
            }
        } catch (MalformedURLException e) {
           Log.e("Bad url", e);
        } catch (JSONException e) {
            Log.e("Bad JSON", e);
        }
        
        // Reached when the response has neither error nor success, and after a JSON error.
        return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            notifier.onFailure(15, null);
        } else {
            notifier.onSuccess(15, result);
        }
    }
}
