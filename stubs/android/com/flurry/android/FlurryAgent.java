/*
 * Stand-in for Flurry's analytics library (com.flurry.android.FlurryAgent), which no registry
 * serves. It sends nothing anywhere: it only logs when a screen's analytics session starts and
 * ends, with the app key it was handed.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started: " + context.getClass().getSimpleName() + " key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended: " + context.getClass().getSimpleName());
    }
}
