/*
 * Sends a local photo file's raw bytes as the body of a POST to the website's photos endpoint and
 * reports the id it answers with under code 12. doInBackground does the network work and returns
 * the photoId or null. onPostExecute, on the main thread, maps null to onFailure and an id to
 * onSuccess.
 */
package com.zalvarix.cardomatic.tasks;

import android.os.AsyncTask;

import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a photo file to the website: params[0] is the Notify, params[1] the file path. The new
 * photo id is reported with code 12.
 */
public class UploadPhotoTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;

    @Override
    protected String doInBackground(Object... params) {
        notifier = (Notify)params[0];
        String filePath = (String)params[1];

        try {
            HttpPost post = new HttpPost(API.getUploadPhotoURL());
            // The whole file is the body as octet-stream, not a form or multipart part; a missing
            // or unreadable file surfaces as an IOException during execute and ends in null.
            post.setEntity(new FileEntity(new File(filePath), ContentType.APPLICATION_OCTET_STREAM));
            HttpResponse response = new DefaultHttpClient().execute(post);
            // The reply body is decoded as UTF-8 and must be a JSON object; any other body throws
            // JSONException and the task returns null.
            JSONObject returnData = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            if (returnData.has("photoId")) {
                return returnData.getString("photoId");
            }
            Log.e("Error uploading photo " + returnData.toString());
        } catch (IOException e) {
            Log.e("IOException", e);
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
