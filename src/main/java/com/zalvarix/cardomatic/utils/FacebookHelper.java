package com.zalvarix.cardomatic.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Facebook login, token and Graph requests. The token and its expiry are kept in Prefs. The
 * system property cardomatic.facebook.graph replaces the Graph root.
 */
public class FacebookHelper {
	/**
	 * Request code under which the login dialog's result reaches authorizeCallback.
	 */
	public static final int AUTHORIZE_REQUEST = 32665;

	private static final String APP_ID = "CARDOMATIC_FACEBOOK_APP_ID";
	private static final String OAUTH_DIALOG = "https://m.facebook.com/dialog/oauth";
	private static final String REDIRECT_URI = "fbconnect://success";
	private static final String GRAPH_ROOT = "https://graph.facebook.com/";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String EXPIRES_IN = "expires_in";

	private static String accessToken = null;
	/**
	 * Milliseconds since the epoch; 0 means the token does not expire.
	 */
	private static long accessExpires = 0;
	/**
	 * The screen that opened the login dialog and hears onSuccessfulAuthorization.
	 */
	private static Activity authorizingActivity = null;

	public static void setFacebookToken(Context context) {
		accessToken = Prefs.getFacebookAccessToken(context);
		accessExpires = Prefs.getFacebookAccessExpires(context);
	}

	public static boolean isSessionValid(Context context) {
		setFacebookToken(context);
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Shows the login dialog; it may be called off the main thread.
	 */
	public static void authorize(final Activity activity) {
		authorizingActivity = activity;
		final String url = Uri.parse(OAUTH_DIALOG).buildUpon()
				.appendQueryParameter("client_id", APP_ID)
				.appendQueryParameter("redirect_uri", REDIRECT_URI)
				.appendQueryParameter("response_type", "token")
				.appendQueryParameter("display", "touch")
				.appendQueryParameter("scope", "user_photos").build().toString();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new OAuthDialog(activity, url, REDIRECT_URI, new OAuthDialog.Listener() {
					@Override
					public void onRedirect(Uri redirect) {
						// The token comes in the fragment (implicit flow), an error in the query.
						Uri values = Uri.parse("?" + (redirect.getFragment() != null ? redirect.getFragment() : redirect.getQuery()));
						Intent data = new Intent();
						data.putExtra(ACCESS_TOKEN, values.getQueryParameter(ACCESS_TOKEN));
						data.putExtra(EXPIRES_IN, values.getQueryParameter(EXPIRES_IN));
						authorizeCallback(AUTHORIZE_REQUEST, data.getStringExtra(ACCESS_TOKEN) != null ?
								Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
					}

					@Override
					public void onCancel() {
						authorizeCallback(AUTHORIZE_REQUEST, Activity.RESULT_CANCELED, null);
					}
				}).show();
			}
		});
	}

	/**
	 * Keeps the token of a completed login and tells the waiting screen. Results of other request
	 * codes are ignored.
	 */
	public static void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST || authorizingActivity == null) {
			return;
		}
		Activity activity = authorizingActivity;
		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(ACCESS_TOKEN) == null) {
			Log.i("Facebook login cancelled");
			return;
		}
		authorizingActivity = null;
		String expiresIn = data.getStringExtra(EXPIRES_IN);
		long expiresInSeconds = (expiresIn == null) ? 0 : Long.parseLong(expiresIn);
		Prefs.setFacebookAccessToken(activity, data.getStringExtra(ACCESS_TOKEN));
		Prefs.setFacebookAccessExpires(activity, (expiresInSeconds == 0) ? 0 : System.currentTimeMillis() + expiresInSeconds * 1000);
		setFacebookToken(activity);
		if (activity instanceof FacebookInterface) {
			((FacebookInterface) activity).onSuccessfulAuthorization();
		}
	}

	/**
	 * Asks before showing the login dialog; it may be called off the main thread.
	 */
	public static void connectWithFacebookDialog(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
				dialogBuilder.setTitle("Connect with Facebook");
				dialogBuilder.setMessage("Connect Card-o-Matic with your Facebook account to use your Facebook photos.");
				dialogBuilder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						authorize(activity);
					}
				});
				dialogBuilder.setNegativeButton("Cancel", null);
				dialogBuilder.create().show();
			}
		});
	}

	public static void asyncRequest(String graphPath, int requestCode, FacebookInterface listener) {
		asyncRequest(graphPath, new Bundle(), requestCode, listener);
	}

	/**
	 * A Graph GET with the token, off the main thread. The raw body, which can be the word false,
	 * goes to onSuccessfulRequest on that thread.
	 */
	public static void asyncRequest(final String graphPath, Bundle params, final int requestCode,
			final FacebookInterface listener) {
		Uri.Builder url = Uri.parse(System.getProperty("cardomatic.facebook.graph", GRAPH_ROOT) + graphPath).buildUpon();
		for (String key : params.keySet()) {
			url.appendQueryParameter(key, params.getString(key));
		}
		if (accessToken != null) {
			url.appendQueryParameter(ACCESS_TOKEN, accessToken);
		}
		final String requestUrl = url.build().toString();
		new Thread() {
			@Override
			public void run() {
				try {
					String response = REST.getData(new URL(requestUrl), null, null);
					if (response != null) {
						listener.onSuccessfulRequest(graphPath, requestCode, response);
					} else {
						Log.e("Facebook request failed: " + graphPath);
					}
				} catch (MalformedURLException e) {
					Log.e("Bad url", e);
				}
			}
		}.start();
	}

	public static void logout(Context context, FacebookInterface listener) {
		forgetToken(context);
		listener.onSuccessfulLogout();
	}

	/**
	 * Reloads the token and forgets one past its expiry.
	 */
	public static void extendAccessTokenIfNeeded(Context context) {
		setFacebookToken(context);
		if (accessToken != null && accessExpires != 0 && System.currentTimeMillis() >= accessExpires) {
			forgetToken(context);
		}
	}

	private static void forgetToken(Context context) {
		Prefs.setFacebookAccessToken(context, null);
		Prefs.setFacebookAccessExpires(context, 0);
		setFacebookToken(context);
	}
}
