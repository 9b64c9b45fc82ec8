/*
 * Runs Instagram's authorization-code login: a confirm dialog, then OAuthDialog on the main
 * thread, then a token request built with the leeloo client and run through GetFromInstagramTask.
 * Each outcome of that login path reaches the caller's Notify under code 2, and success carries
 * the token. Once a token is stored, getFromInstagram hands it with the caller's own code to the
 * same task for data requests.
 */
package com.zalvarix.cardomatic.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.zalvarix.cardomatic.tasks.GetFromInstagramTask;

import net.smartam.leeloo.client.request.OAuthClientRequest;
import net.smartam.leeloo.common.exception.OAuthSystemException;
import net.smartam.leeloo.common.message.types.GrantType;

/**
 * Instagram login and requests. The login dialog's code is exchanged for a token (request 1),
 * which is kept in Prefs and reported to the caller as request 2. The system property
 * cardomatic.instagram.token replaces the token URL.
 */
public class InstagramHelper {
	private static final String CLIENT_ID = "CARDOMATIC_INSTAGRAM_CLIENT_ID";
	private static final String CLIENT_SECRET = "CARDOMATIC_INSTAGRAM_CLIENT_SECRET";
	private static final String AUTHORIZE_URL = "https://api.instagram.com/oauth/authorize/";
	private static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token";
	private static final String REDIRECT_URI = "cardomatic://instagram";

	/**
	 * Only checks that some token is stored; no expiry is kept for Instagram.
	 */
	public static boolean isSessionValid(Context context) {
		return Prefs.getInstagramAccessToken(context) != null;
	}

	public static void getFromInstagram(Notify notifier, int code) {
		// The task receives the notifier, the caller's code and the stored token, which is null
		// when no login has completed.
		new GetFromInstagramTask().execute(notifier, code, Prefs.getInstagramAccessToken(notifier.getContext()));
	}

	public static void connectWithInstagramDialog(final Notify notifier) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(notifier.getContext());
		dialogBuilder.setTitle("Connect with Instagram");
		dialogBuilder.setMessage("Connect Card-o-Matic with your Instagram account to use your Instagram photos.");
		dialogBuilder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				authorizeInstagram(notifier);
			}
		});
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.create().show();
	}

	/**
	 * Shows the login dialog; it may be called off the main thread.
	 */
	public static void authorizeInstagram(final Notify notifier) {
		final Activity activity = notifier.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// response_type code makes the redirect bring back a code in its query, which
					// exchangeCode then trades for a token.
					String url = OAuthClientRequest.authorizationLocation(AUTHORIZE_URL).setClientId(CLIENT_ID)
							.setRedirectURI(REDIRECT_URI).setResponseType("code").buildQueryMessage().getLocationUri();
					new OAuthDialog(activity, url, REDIRECT_URI, new OAuthDialog.Listener() {
						@Override
						public void onRedirect(Uri redirect) {
							// A redirect with no code parameter passes null, which exchangeCode
							// reports as a failure.
							exchangeCode(notifier, redirect.getQueryParameter("code"));
						}

						@Override
						public void onCancel() {
							// Closing the dialog without reaching the redirect URI ends the login
							// as a failure.
							notifier.onFailure(2, null);
						}
					}).show();
				} catch (OAuthSystemException e) {
					Log.e("Instagram authorization URL", e);
					notifier.onFailure(2, null);
				}
			}
		});
	}

	private static void exchangeCode(final Notify notifier, String code) {
		// Covers a redirect that carries an error instead of a code.
		if (code == null) {
			notifier.onFailure(2, null);
			return;
		}
		try {
			// buildBodyMessage puts the client secret, code and redirect URI in the POST body of
			// the token request.
			OAuthClientRequest request = OAuthClientRequest
					.tokenLocation(System.getProperty("cardomatic.instagram.token", TOKEN_URL))
					.setGrantType(GrantType.AUTHORIZATION_CODE).setClientId(CLIENT_ID).setClientSecret(CLIENT_SECRET)
					.setRedirectURI(REDIRECT_URI).setCode(code).buildBodyMessage();
			// The wrapper stores the token before passing it on, so isSessionValid already holds
			// when the caller hears success. The task's own request code and failure data are
			// dropped in favour of code 2. Its arguments are the wrapper, request code 1, no
			// token, and the token request.
			new GetFromInstagramTask().execute(new Notify() {
				public Activity getActivity() {
					return notifier.getActivity();
				}

				public Context getContext() {
					return notifier.getContext();
				}

				public void onSuccess(int requestCode, String token) {
					Prefs.setInstagramAccessToken(notifier.getContext(), token);
					notifier.onSuccess(2, token);
				}

				public void onFailure(int requestCode, String requestData) {
					notifier.onFailure(2, null);
				}
			}, 1, null, request);
		} catch (OAuthSystemException e) {
			Log.e("Instagram token request", e);
			notifier.onFailure(2, null);
		}
	}
}
