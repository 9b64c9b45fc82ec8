/*
 * Keeps the app's sender address, account email, social access tokens, website customer fields and
 * a confirm-dialog flag in the default SharedPreferences for the given Context. Each setter opens
 * an editor, writes one or more keys and returns the result of a synchronous commit. Each getter
 * reads one key with a fixed default: null for strings, 0 for the expiry, -1 for the customer id
 * and false for the flag. setSenderAddress, setAccountName and setWebsiteCustomerData all write
 * the NAME and address keys that getSenderAsAddress reads, so the most recent of those writes
 * wins.
 */
package com.zalvarix.cardomatic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.zalvarix.cardomatic.model.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {
	// Shared preference properties
	public static final String NAME = "name";
	/**
	 * These keys hold the sender fields that getSenderAsAddress reads back together as one
	 * Address.
	 */
	public static final String ADDRESS1 = "address1";
	public static final String ADDRESS2 = "address2";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String ZIPCODE = "zip";
	public static final String EMAIL = "email";
	/**
	 * The keys below are only reachable through the typed getters and setters of this class.
	 */
	private static final String FACEBOOK_ACCESS_TOKEN = "facebookaccesstoken";
	private static final String FACEBOOK_ACCESS_EXPIRES = "facebookaccessexpires";
	private static final String INSTAGRAM_ACCESS_TOKEN = "instagramaccesstoken";
	private static final String WEBSITE_CUSTOMER_ID = "websitecustomerid";
	private static final String WEBSITE_CUSTOMER_FNAME = "websitecustomerfname";
	private static final String WEBSITE_CUSTOMER_LNAME = "websitecustomerlname";
	private static final String HIDE_CONFIRM = "hideconfirm";
	
	// JSON customer data fields
	private static final String JSON_CUSTOMER_ID = "id";
	/**
	 * Field names expected in the object passed to setWebsiteCustomerData; a missing one aborts
	 * the whole update.
	 */
	private static final String JSON_CUSTOMER_FNAME = "first_name";
	private static final String JSON_CUSTOMER_LNAME = "last_name";
	private static final String JSON_CUSTOMER_EMAIL = "email";
	private static final String JSON_CUSTOMER_ADDRESS = "address";
	private static final String JSON_CUSTOMER_CITY = "city";
	private static final String JSON_CUSTOMER_STATE = "state";
	private static final String JSON_CUSTOMER_ZIP = "zip";
	
	/**
	 * ADDRESS1 acts as the marker that a sender exists, so this returns null until it is stored,
	 * while the other five fields may each still be null. For example, setWebsiteCustomerData
	 * never writes ADDRESS2, so that field keeps an earlier value or stays null.
	 */
	public static Address getSenderAsAddress(Context context) {
		Address sender = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String address1 = preferences.getString(ADDRESS1, null);
		if (address1 != null) {
			String name = preferences.getString(NAME, null);
			String address2 = preferences.getString(ADDRESS2, null);
			String city = preferences.getString(CITY, null);
			String state = preferences.getString(STATE, null);
			String zip = preferences.getString(ZIPCODE, null);
			sender = new Address(name, address1, address2, city, state, zip);
		}
		return sender;
	}
	
	public static String getEmail(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(EMAIL, null);
	}
	
	/**
	 * Reads any string key, such as Prefs.CITY, and returns null when it is absent; getString
	 * throws ClassCastException if the key holds a non-string value such as the int customer id.
	 */
	public static String getAccountInfo(Context context, String preference) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(preference, null);
	}
	
	/**
	 * All six fields go into one commit, so none is saved unless the others are too; putString
	 * with null removes the key, so a null address1 makes getSenderAsAddress return null
	 * afterwards.
	 */
	public static boolean setSenderAddress(Context context, String name, String address1, String address2, String city, String state, String zip) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putString(NAME, name);
		edit.putString(ADDRESS1, address1);
		edit.putString(ADDRESS2, address2);
		edit.putString(CITY, city);
		edit.putString(STATE, state);
		edit.putString(ZIPCODE, zip);
		// commit writes synchronously on the calling thread and returns false if the write to
		// storage failed.
		return edit.commit();
	}
	
	/**
	 * Only NAME changes; the stored address fields are left as they were.
	 */
	public static boolean setAccountName(Context context, String name) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putString(NAME, name);
		return edit.commit();
	}
	
	public static boolean setInstagramAccessToken(Context context, String accessToken) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putString(INSTAGRAM_ACCESS_TOKEN, accessToken);
		return edit.commit();
	}
	
	public static String getInstagramAccessToken(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(INSTAGRAM_ACCESS_TOKEN, null);
	}
	
	public static boolean setFacebookAccessToken(Context context, String accessToken) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putString(FACEBOOK_ACCESS_TOKEN, accessToken);
		return edit.commit();
	}
	
	public static String getFacebookAccessToken(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(FACEBOOK_ACCESS_TOKEN, null);
	}
	
	public static boolean setFacebookAccessExpires(Context context, long accessExpires) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putLong(FACEBOOK_ACCESS_EXPIRES, accessExpires);
		return edit.commit();
	}
	
	/**
	 * Returns 0 when no expiry has been stored.
	 */
	public static long getFacebookAccessExpires(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong(FACEBOOK_ACCESS_EXPIRES, 0);
	}
	
	public static boolean setWebsiteCustomerId(Context context, int websiteCustomerId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putInt(WEBSITE_CUSTOMER_ID, websiteCustomerId);
		return edit.commit();
	}
	
	public static int getWebsiteCustomerId(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Return -1 if the preference isn't set
		return preferences.getInt(WEBSITE_CUSTOMER_ID, -1);
	}
	
	public static boolean setWebsiteFirstName(Context context, String firstName) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putString(WEBSITE_CUSTOMER_FNAME, firstName);
		return edit.commit();
	}
	
	public static String getWebsiteFirstName(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(WEBSITE_CUSTOMER_FNAME, null);
	}
	
	public static boolean setWebsiteLastName(Context context, String lastName) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putString(WEBSITE_CUSTOMER_LNAME, lastName);
		return edit.commit();
	}
	
	public static String getWebsiteLastName(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(WEBSITE_CUSTOMER_LNAME, null);
	}
	
	/**
	 * getInt and getString throw JSONException when a field is absent or cannot be converted.
	 * Every read happens before commit, so on failure the editor is discarded, no preference
	 * changes and false is returned.
	 */
	public static boolean setWebsiteCustomerData(Context context, JSONObject customDataJSON) {
		boolean rtnValue = false;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Editor edit = preferences.edit();
			edit.putInt(WEBSITE_CUSTOMER_ID, customDataJSON.getInt(JSON_CUSTOMER_ID));
			edit.putString(WEBSITE_CUSTOMER_FNAME, customDataJSON.getString(JSON_CUSTOMER_FNAME));
			edit.putString(WEBSITE_CUSTOMER_LNAME, customDataJSON.getString(JSON_CUSTOMER_LNAME));
			// NAME is built from both JSON names with one space, e.g. first_name "Ana" and
			// last_name "Ruiz" give "Ana Ruiz", so the sender name follows the website account.
			edit.putString(NAME, customDataJSON.getString(JSON_CUSTOMER_FNAME)+" "+customDataJSON.getString(JSON_CUSTOMER_LNAME));
			edit.putString(EMAIL, customDataJSON.getString(JSON_CUSTOMER_EMAIL));
			edit.putString(ADDRESS1, customDataJSON.getString(JSON_CUSTOMER_ADDRESS));
			edit.putString(CITY, customDataJSON.getString(JSON_CUSTOMER_CITY));
			edit.putString(STATE, customDataJSON.getString(JSON_CUSTOMER_STATE));
			edit.putString(ZIPCODE, customDataJSON.getString(JSON_CUSTOMER_ZIP));
			// Only this line can make the result true; a JSONException leaves it false.
			rtnValue = edit.commit();
		} catch (JSONException e) {
			// The exception is logged and not rethrown, so callers see only the false result.
			Log.e("JSONException in parsing customer data ", e);
		}
		return rtnValue;
	}
	
	public static boolean setEmail(Context context, String email) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putString(EMAIL, email);
		return edit.commit();
	}
	
	/**
	 * Stores the choice that shouldHideConfirmDialog reads back.
	 */
	public static boolean setHideConfirmDialog(Context context, boolean hideConfirm) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = preferences.edit();
		edit.putBoolean(HIDE_CONFIRM, hideConfirm);
		return edit.commit();
	}
	
	/**
	 * Defaults to false, so the dialog is shown until setHideConfirmDialog stores true.
	 */
	public static boolean shouldHideConfirmDialog(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(HIDE_CONFIRM, false);
	}
	
}
