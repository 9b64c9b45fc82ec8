package com.zalvarix.cardomatic.utils;

/**
 * The app's logging over android.util.Log, all under one tag.
 */
public class Log {
	private static final String TAG = "Cardomatic";

	/**
	 * The key handed to FlurryAgent when a screen starts its analytics session.
	 */
	public static final String FLURRY_APP_ID = "CARDOMATIC_FLURRY_APP_ID";

	public static void v(String message) {
		android.util.Log.v(TAG, message);
	}

	public static void i(String message) {
		android.util.Log.i(TAG, message);
	}

	public static void w(String message) {
		android.util.Log.w(TAG, message);
	}

	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}

	public static void e(String message, Throwable throwable) {
		android.util.Log.e(TAG, message, throwable);
	}
}
