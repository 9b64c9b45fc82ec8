/*
 * Asks the website, through REST's form POST, to fetch a photo from an address the caller gives,
 * and hands the id it answers with to the Notify on the main thread. doInBackground yields the
 * photoId string or null, and onPostExecute turns null into onFailure and any id into onSuccess,
 * both under code 12.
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the website fetch a photo by its URL: params[0] is the Notify, params[1] the photo URL. The
 * new photo id is reported with code 12.
 */
public class UploadPhotoByURLTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;

    @Override
    protected String doInBackground(Object... params) {
        // Kept in a field because onPostExecute runs later, on the main thread, and reports to it.
        notifier = (Notify)params[0];
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("url", (String)params[1]));

        try {
            JSONObject returnData = REST.getJSONObjectFromPost(new URL(API.getUploadPhotoByURLURL()), parameters);
            // A null reply, or one without photoId, falls through to the log and to null, as URL
            // and JSON errors do.
            if (returnData != null && returnData.has("photoId")) {
                return returnData.getString("photoId");
            }
            Log.e("Error uploading photo by URL " + returnData);
        } catch (MalformedURLException e) {
            Log.e("Bad url", e);
        } catch (JSONException e) {
            Log.e("Bad JSON", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String photoId) {
        if (photoId == null) {
            notifier.onFailure(12, null);
        } else {
            notifier.onSuccess(12, photoId);
        }
    }
}
