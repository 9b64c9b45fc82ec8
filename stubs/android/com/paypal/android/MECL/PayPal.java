/*
 * Stand-in for PayPal's Mobile Express Checkout library (com.paypal.android.MECL), a billing
 * service that no registry serves. It holds only what TokenLoaderThread and PayPalHelper call:
 * set-up and the device reference token. It approves no payment; the checkout page itself is the
 * website's and PayPal's.
 */
package com.paypal.android.MECL;

import android.content.Context;

import com.paypal.android.token.DeviceTokenManager;

public class PayPal {
    private static PayPal instance = null;

    private final Context parentContext;
    private final String appID;
    private final DeviceTokenManager tokenManager;
    private String deviceReferenceToken = null;
    private boolean tokenReported = false;

    private PayPal(Context context, String appID) {
        this.parentContext = context;
        this.appID = appID;
        this.tokenManager = new DeviceTokenManager(context);
    }

    public static PayPal initWithAppID(Context context, String appID) {
        instance = new PayPal(context, appID);
        return instance;
    }

    public static PayPal getInstance() {
        return instance;
    }

    public Context getParentContext() {
        return parentContext;
    }

    /**
     * Asks the token manager for the device reference token and returns once it is reported.
     */
    public synchronized void fetchDeviceReferenceToken() throws InterruptedException {
        tokenReported = false;
        tokenManager.fetchDeviceToken();
        while (!tokenReported) {
            wait();
        }
    }

    public synchronized String getDeviceReferenceToken() {
        return deviceReferenceToken;
    }

    public synchronized void receivedDeviceReferenceToken(String token) {
        deviceReferenceToken = token;
        tokenReported = true;
        notifyAll();
    }

    public synchronized void couldNotFetchDeviceReferenceToken() {
        deviceReferenceToken = null;
        tokenReported = true;
        notifyAll();
    }
}
