/*
 * Logs in with an email and password, showing a progress dialog meanwhile, and saves the returned
 * customer data to Prefs. The result uses null for success, reported through onSuccess with code
 * 6, while any non-null string is a failure passed to onFailure. That string is the server's error
 * code, "1" for no reply, bad JSON or data that can't be saved, or "error" for a bad URL.
 */
package com.zalvarix.cardomatic.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.Prefs;
import com.zalvarix.cardomatic.utils.REST;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginToWebsiteTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;
    private ProgressDialog progressBar;
    
    @Override
    protected String doInBackground(Object... params) {
        notifier = (Notify)params[0];
        
        String email = (String)params[1];
        String password = (String)params[2];
        
        // The dialog has to be created on the UI thread, so it is posted from here and may not be
        // showing yet when the request starts.
        notifier.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressBar = ProgressDialog.show(notifier.getContext(),
                                                  "", "Logging in...");
                }
            });
            
        String url = API.getWebsiteLoginURL();

        try {
            JSONObject returnData = REST.getJSONObject(new URL(url), null, 
                                                       email + ":" + password);
            // No reply at all, as without a network, counts as a server problem.
            if (returnData == null) return "1";
            if (returnData.has("error")) {
                Log.e("Error logging in");
                JSONObject errorMessage = returnData.getJSONObject("error");
                Log.e(errorMessage.toString());
                // error.code must be an integer, so a code of 3 becomes "3"; a missing code throws
                // JSONException and gives "1".
                return Integer.toString(errorMessage.getInt("code"));
            } else {
                JSONObject customerObject = returnData.getJSONObject("data");
                
                // Customer data is saved before the null success result is returned, so it is
                // stored by the time onSuccess runs; data that can't be saved counts as bad JSON.
                if (!Prefs.setWebsiteCustomerData(notifier.getContext(), customerObject)) return "1";
                return null;
            }  
        } catch (MalformedURLException e) {
            Log.e("Bad url", e);
            // "error" differs from the numeric strings, so callers can tell a bad URL apart from
            // server failures.
            return "error";
        } catch (JSONException e) {
            Log.e("Bad JSON", e);
            return "1";
        }
    }
    
    @Override
    protected void onPostExecute(String result) {
        // If the posted show has not run yet, progressBar is still null and nothing is dismissed.
        if (progressBar != null && progressBar.isShowing()) {
            notifier.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.dismiss();
                }
            });
        }
        
        // A null result means success here, the reverse of the other tasks.
        if (result == null) {
            notifier.onSuccess(6, null);
        } else {
            notifier.onFailure(6, result);
        }
    }

}
