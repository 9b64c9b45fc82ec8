package com.zalvarix.cardomatic.utils;

import android.content.Context;

import com.paypal.android.MECL.PayPal;

/**
 * PayPal's library: the device token that checkout needs, and the checkout page.
 */
public class PayPalHelper {
	private static final String PAYPAL_APP_ID = "CARDOMATIC_PAYPAL_APP_ID";
	private static final String CHECKOUT_URL = "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout-mobile&useraction=commit&token=";

	/**
	 * Sets up the library once for the app and returns when it has reported the device token or
	 * its failure. It blocks, so it runs in a background task.
	 */
	public static void generateDeviceToken(Context context) {
		Context appContext = context.getApplicationContext();
		PayPal payPal = PayPal.getInstance();
		if (payPal == null || payPal.getParentContext() != appContext) {
			payPal = PayPal.initWithAppID(appContext, PAYPAL_APP_ID);
		}
		try {
			payPal.fetchDeviceReferenceToken();
		} catch (InterruptedException e) {
			Log.e("PayPal device token interrupted", e);
		}
	}

	public static boolean havePayPalDeviceToken() {
		return PayPal.getInstance() != null && PayPal.getInstance().getDeviceReferenceToken() != null;
	}

	/**
	 * PayPal's mobile Express Checkout page for the token; it returns to the website's
	 * paypal/return or paypal/cancel URL.
	 */
	public static String getCheckoutUrl(String token) {
		return CHECKOUT_URL + token;
	}
}
