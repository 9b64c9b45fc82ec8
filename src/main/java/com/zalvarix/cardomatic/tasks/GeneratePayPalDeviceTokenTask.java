/*
 * Runs PayPal device-token generation off the UI thread with the notifier's context, then reports
 * with code 13. doInBackground returns true once generateDeviceToken returns, so the success
 * callback is the one that follows.
 */
package com.zalvarix.cardomatic.tasks;

import android.os.AsyncTask;

import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.PayPalHelper;

public class GeneratePayPalDeviceTokenTask extends AsyncTask<Object, Void, Boolean> {
    private Notify notifier;
    
    @Override
    protected Boolean doInBackground(Object... params) {
        notifier = (Notify)params[0];
        PayPalHelper.generateDeviceToken(notifier.getContext());
        
        return true;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        // The reference comparison holds because an autoboxed true is the cached Boolean.TRUE
        // instance.
        if (result == Boolean.TRUE) {
            notifier.onSuccess(13, null);
        } else {
            notifier.onFailure(13, null);
        }
    }

}
