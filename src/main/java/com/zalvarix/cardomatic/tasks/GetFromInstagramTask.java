/*
 * Performs one of three Instagram operations chosen by the code in params[1] and reports the
 * result back under that same code. Code 1 exchanges the OAuth request in params[3] for an access
 * token through the leeloo client, code 3 fetches the user's username, and code 5 fetches the
 * recent media response as raw JSON. For codes 3 and 5, params[2] is the access token. A meta code
 * of 400 shows a toast on the UI thread and starts Instagram authorization again through
 * InstagramHelper; any other code returns null and reaches onFailure.
 */
package com.zalvarix.cardomatic.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalvarix.cardomatic.utils.InstagramHelper;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.REST;

import java.net.MalformedURLException;
import java.net.URL;

import net.smartam.leeloo.client.OAuthClient;
import net.smartam.leeloo.client.URLConnectionClient;
import net.smartam.leeloo.client.request.OAuthClientRequest;
import net.smartam.leeloo.client.response.OAuthJSONAccessTokenResponse;
import net.smartam.leeloo.common.exception.OAuthProblemException;
import net.smartam.leeloo.common.exception.OAuthSystemException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFromInstagramTask extends AsyncTask<Object, Void, String> {
    private Notify notifier;
    /**
     * Kept in a field because onPostExecute reports with the same code.
     */
    private int code;
    private String instagramAuth;
    /**
     * Only set for code 1.
     */
    private OAuthClientRequest request = null;
    
    /**
     * The root can be overridden by the system property; endpoint paths are appended with no
     * leading slash, so the root has to end with one.
     */
    private static final String INSTAGRAM_API_ROOT = System.getProperty("cardomatic.instagram.api", "https://api.instagram.com/v1/");
    
    @Override
    protected String doInBackground(Object... params) {
        notifier = (Notify)params[0];
        code = (Integer)params[1];
        instagramAuth = (String)params[2];
        
        // Only code 1 reads params[3], so the other codes may pass three parameters.
        if (code == 1)
            request = (OAuthClientRequest)params[3];
        
        try {
            JSONObject returnData;
            switch (code) {
                case 1:
	                try {
	                    OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
	                    // Network call to the token endpoint; OAuth exceptions are logged and
	                    // break out to the final null.
	                    OAuthJSONAccessTokenResponse response = oAuthClient.accessToken(request);
	
	                    return response.getAccessToken();
	                } catch (OAuthSystemException e) {
	                    Log.e("OAuth System Exception" , e);
	                } catch (OAuthProblemException e) {
	                    Log.e("OAuth Problem Exception" , e);
	                }
	                
	                break;
            	case 3:
            	    returnData = REST.getJSONObject(new URL(INSTAGRAM_API_ROOT + "users/self?access_token=" + instagramAuth));
                    if (returnData == null) return null;
            	    
                    // notifier is cast to both Activity and Context, so the caller must be an
                    // Activity; the toast is posted with runOnUiThread because this code runs on a
                    // worker thread.
                    if (returnData.getJSONObject("meta").getInt("code") == 400) {
                        Log.w("Unauthorized " + returnData.toString());
                        ((Activity)notifier).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText((Context)notifier, 
                                               "Instagram not authorized", 
                                               Toast.LENGTH_SHORT).show();
                            }
                        });
                        //something bad happened fire off Instagram Log In again
                        InstagramHelper.authorizeInstagram(notifier);
                        return null;
                    }
                    
            	    // Meta codes other than 200 and 400 give null without re-authorization; on 200
            	    // the result is data.username.
            	    return (returnData.getJSONObject("meta").getInt("code") != 200 ?
        	                null : 
        	                returnData.getJSONObject("data").getString("username"));
            	case 5:
                    returnData = REST.getJSONObject(new URL(INSTAGRAM_API_ROOT + "users/self/media/recent?access_token=" + instagramAuth));
                    if (returnData == null) return null;
                    
                    if (returnData.getJSONObject("meta").getInt("code") == 400) {
                        Log.w("Unauthorized " + returnData.toString());
                        ((Activity)notifier).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText((Context)notifier, 
                                               "Instagram not authorized", 
                                               Toast.LENGTH_SHORT).show();
                            }
                        });
                        //something bad happened fire off Instagram Log In again
                        InstagramHelper.authorizeInstagram(notifier);
                        return null;
                    }
                    
                    // On 200 the caller receives the full response, meta included, and parses the
                    // media list itself.
                    return (returnData.getJSONObject("meta").getInt("code") != 200 ?
                                null :
                                returnData.toString());
            }
        
        } catch (MalformedURLException e) {
            Log.e("Malformed URL Exception", e);
        } catch (JSONException e) {
            Log.e("JSON Exception", e);
        }
        
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null) {
            // The code set in doInBackground is echoed so the caller can tell which operation
            // finished.
            notifier.onSuccess(code, response);
        } else {
            notifier.onFailure(code, null);
        }
    }
}
