/*
 * Stand-in for the device token manager of PayPal's library, which no registry serves. It drives
 * the library's TokenLoaderThread through its state: 12 asks for a new token, 8 reads the stored
 * one back. requestDeviceToken stands in for PayPal's device registration: it stores a fresh
 * random token in the file DeviceReferenceToken.
 */
package com.paypal.android.token;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DeviceTokenManager {
    static final String TOKEN_FILE = "DeviceReferenceToken";

    private final Context context;
    volatile int state = -1;

    public DeviceTokenManager(Context context) {
        this.context = context;
        TokenLoaderThread loader = new TokenLoaderThread(this);
        loader.setDaemon(true);
        loader.start();
    }

    /**
     * A stored token is read back at once; otherwise a new one is requested first.
     */
    public void fetchDeviceToken() {
        state = hasDeviceToken() ? 8 : 12;
    }

    boolean hasDeviceToken() {
        return context.getFileStreamPath(TOKEN_FILE).exists();
    }

    void requestDeviceToken() {
        try {
            FileOutputStream out = context.openFileOutput(TOKEN_FILE, Context.MODE_PRIVATE);
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        state = 8;
    }
}
