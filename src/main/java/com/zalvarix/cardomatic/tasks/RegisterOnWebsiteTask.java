package com.zalvarix.cardomatic.tasks;

import android.os.AsyncTask;

import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.Prefs;
import com.zalvarix.cardomatic.utils.REST;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a website account: params[0] is the Notify, then the first name, last name and email.
 * As in LoginToWebsiteTask, null means success and any string is the error code passed to
 * onFailure with code 7: 1 first name, 2 last name, 3 email missing, 4 email in use, 0 no reply.
 */
public class RegisterOnWebsiteTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;

    @Override
    protected String doInBackground(Object... params) {
        notifier = (Notify)params[0];

        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("first_name", (String)params[1]));
        parameters.add(new BasicNameValuePair("last_name", (String)params[2]));
        parameters.add(new BasicNameValuePair("email", (String)params[3]));

        try {
            JSONObject returnData = REST.getJSONObjectFromPost(new URL(API.getRegisterOnWebsiteURL()), parameters);
            if (returnData == null) {
                return "0";
            } else if (returnData.has("error")) {
                JSONObject errorMessage = returnData.getJSONObject("error");
                Log.e("Error registering " + errorMessage.toString());
                return Integer.toString(errorMessage.getInt("code"));
            } else {
                if (!Prefs.setWebsiteCustomerData(notifier.getContext(), returnData.getJSONObject("data"))) return "0";
                return null;
            }
        } catch (MalformedURLException e) {
            Log.e("Bad url", e);
        } catch (JSONException e) {
            Log.e("Bad JSON", e);
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            notifier.onSuccess(7, null);
        } else {
            notifier.onFailure(7, result);
        }
    }
}
