/*
 * Shows the account screen, where the user connects or disconnects Facebook, Instagram and a
 * website customer account. Each row's label is kept in line with the stored connection state.
 * onCreate sets the labels from Prefs and from the two helpers' session checks. onClick either
 * starts an authorization or, when already connected, fetches the account name or asks whether to
 * disconnect. Results come back through the FacebookInterface and Notify callbacks, keyed by
 * integer request codes, and the callbacks that may run off the UI thread post their view changes
 * with runOnUiThread. Analytics sessions bracket onStart and onStop, and onActivityResult hands
 * login results to FacebookHelper.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarix.cardomatic.utils.FacebookHelper;
import com.zalvarix.cardomatic.utils.FacebookInterface;
import com.zalvarix.cardomatic.utils.InstagramHelper;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.Prefs;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends Activity implements View.OnClickListener, FacebookInterface, Notify {
	
	private TextView aboutButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_account);
		
		LinearLayout myAccountDetails = (LinearLayout)findViewById(R.id.my_account_details_button);
		myAccountDetails.setOnClickListener(this);
		
		LinearLayout connectWithFacebook = (LinearLayout)findViewById(R.id.connect_with_facebook_button);
		connectWithFacebook.setOnClickListener(this);
		
		LinearLayout connectWithInstagram = (LinearLayout)findViewById(R.id.connect_with_instagram_button);
		connectWithInstagram.setOnClickListener(this);
		
		LinearLayout connectToWebsite = (LinearLayout)findViewById(R.id.connect_with_website_button);
		connectToWebsite.setOnClickListener(this);

		aboutButton = (TextView)findViewById(R.id.about_button);
		aboutButton.setOnClickListener(this);
		
		// A stored customer id of -1 means no website account is connected; any other value
		// switches the label.
		if (Prefs.getWebsiteCustomerId(this) != -1) {
			((TextView)findViewById(R.id.connect_with_website_label)).setText("CONNECTED TO WEBSITE");
		}
		
		if (FacebookHelper.isSessionValid(this)) {
			((TextView)findViewById(R.id.connect_with_facebook_label)).setText("CONNECTED WITH FACEBOOK");
		}
		
		if (InstagramHelper.isSessionValid(this)) {
			((TextView)findViewById(R.id.connect_with_instagram_label)).setText("CONNECTED WITH INSTAGRAM");
		}

		setFonts();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period of the screen is one
		// analytics session.
		FlurryAgent.onStartSession(this, Log.FLURRY_APP_ID);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Called by the Facebook helper after login. The label update is posted to the UI thread
	 * because the calling thread is not assumed.
	 */
	@Override
	public void onSuccessfulAuthorization() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((TextView)findViewById(R.id.connect_with_facebook_label)).setText("CONNECTED WITH FACEBOOK");
			}
		});
	}

	/**
	 * Both getters give the helpers this activity, once as a context and once as an activity.
	 */
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Dispatches on the request code: 1 and 2 are the Instagram authorization steps, 3 is the
	 * Instagram user name lookup started from onClick, 6 is website login and 7 is website account
	 * creation. Other codes do nothing.
	 */
	@Override
	public void onSuccess(int requestCode, String requestData) {

		switch (requestCode) {
		// Instagram authorization phases 1 and 2
		case 1:
		case 2:
			// Here requestData is stored as the Instagram access token.
			Prefs.setInstagramAccessToken(this, requestData);
			Log.v("New Token" + requestData);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TextView)findViewById(R.id.connect_with_instagram_label)).setText("CONNECTED WITH INSTAGRAM");
				}
			});
			break;
			
		// Instagram user name request
		case 3:
			// A null user name means the lookup returned no account, so authorization starts over
			// instead of offering to disconnect.
			if (requestData == null) {
				InstagramHelper.authorizeInstagram(this);
			} else {
				
				// Ask user if they want to disconnect Instagram
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle("Instagram Connected");
				dialogBuilder.setMessage("Card-o-Matic is connected to " + requestData + "'s Instagram account. " +
						"Do you want to disconnect Card-o-Matic from Instagram?");
				
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Disconnecting stores a null token; the label change is posted to the UI
						// thread.
						Prefs.setInstagramAccessToken(MyAccount.this, null);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								((TextView)findViewById(R.id.connect_with_instagram_label)).setText("CONNECT WITH INSTAGRAM");
							}
						});
						
					}
				};
				
				dialogBuilder.setPositiveButton("Disconnect", listener);
				dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// The dialog is built on the calling thread but shown on the UI thread, since this
				// callback may arrive on another thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialogBuilder.create().show();
					}});
			}
			break;
		// Website login
		case 6:
			((TextView)findViewById(R.id.connect_with_website_label)).setText("CONNECTED TO WEBSITE");
			// Cases 6 and 7 change views and show toasts directly, so they must be delivered on
			// the UI thread.
			Toast.makeText(this, "Connected to website.example account", Toast.LENGTH_SHORT)
				.show();
			break;
		// Website account creation
		case 7:
			
			((TextView)findViewById(R.id.connect_with_website_label)).setText("CONNECTED TO WEBSITE");
			
			// Confirms the new account; OK only dismisses the dialog.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Card-o-Matic Account Created");
			dialogBuilder.setMessage("Your Card-o-Matic account has been created and has been connected to this app.");
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}};
			dialogBuilder.setPositiveButton("OK", listener);
			dialogBuilder.create().show();
			
			break;
		}
	}

	/**
	 * Uses the same request codes as onSuccess; for codes 6 and 7, requestData carries a numeric
	 * error code.
	 */
	@Override
	public void onFailure(int requestCode, String requestData) {
		switch (requestCode) {
		// Instagram authorization phases 1 and 2
		case 1:
		case 2:
			runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(MyAccount.this, 
									"Instagram Authorization Failed", Toast.LENGTH_SHORT).show();
							((TextView)findViewById(R.id.connect_with_instagram_label)).setText("CONNECT WITH INSTAGRAM");
						}
					});
			break;
			
		// Website login
		case 6:
			// An empty error string shows no message, and a non-numeric one makes parseInt throw
			// NumberFormatException. Example: "404" gives the invalid-credentials toast, "1" the
			// server toast and "500" the generic one.
			if (!TextUtils.isEmpty(requestData)) {
				int loginErrorCode = Integer.parseInt(requestData);
				if (loginErrorCode == 1) {
					// Server error
					Toast.makeText(this, "Login failed due to server problems", Toast.LENGTH_SHORT).show();
				} else if (loginErrorCode == 404) {
					Toast.makeText(this, "Login failed - invalid username or password", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		// Website account creation, requestData holds the validation error code
		case 7:
			// requestData must be a numeric string here, since it is not checked for empty. Codes
			// outside 1 to 4 show nothing.
			int errorCode = Integer.parseInt(requestData);
			switch (errorCode) {
			case 1:
				Toast.makeText(this, "First name is required", Toast.LENGTH_SHORT)
					.show();
				break;
			case 2:
				Toast.makeText(this, "Last name is required", Toast.LENGTH_SHORT)
					.show();
				break;
			case 3:
				Toast.makeText(this, "Email is required", Toast.LENGTH_SHORT)
					.show();
				break;
			case 4:
				Toast.makeText(this, "Email is in use - please specify another email address", Toast.LENGTH_SHORT)
					.show();
				break;
			}
			
			break;
		}	
	}

	/**
	 * Runs after FacebookHelper.logout is called from the disconnect dialog, and resets the
	 * Facebook label on the UI thread.
	 */
	@Override
	public void onSuccessfulLogout() {
	    runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((TextView)findViewById(R.id.connect_with_facebook_label)).setText("CONNECT WITH FACEBOOK");
			}
		});
	}

	@Override
	public void onSuccessfulRequest(String graphPath, int requestCode,
			String response) {

		// Only code 0, the name lookup started from onClick, is handled; other codes are ignored.
		switch (requestCode) {
		// Facebook user name request
		case 0:
			
			JSONObject jsonName = null;
			try {
				jsonName = new JSONObject(response);
				// getString throws JSONException when "name" is missing, which sends control to
				// the catch block with jsonName already set.
				String name = jsonName.getString("name");
				
				// Ask user if they want to disconnect Facebook
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle("Facebook Connected");
				dialogBuilder.setMessage("Card-o-Matic is connected to " + name + "'s Facebook account. " +
						"Do you want to disconnect Card-o-Matic from Facebook?");
				
				DialogInterface.OnClickListener disconnectListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FacebookHelper.logout(MyAccount.this, MyAccount.this);
					}
				};
				
				dialogBuilder.setPositiveButton("Disconnect", disconnectListener);
				dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialogBuilder.create().show();
					}});
				
			} catch (JSONException e) {
				// If the response parsed but holds an "error" field instead of a name, Facebook
				// authorization starts again. If it did not parse, jsonName is null and the raw
				// response is logged.
				if (jsonName != null && jsonName.has("error")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							FacebookHelper.authorize(MyAccount.this);
						}});
				} else {
					Log.e("JSONException " + (jsonName != null ? jsonName.toString() : response), e);
				}
				
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the activity returns to the foreground.
		FacebookHelper.extendAccessTokenIfNeeded(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_account_details_button:
			Intent myAccountDetails = new Intent(this, MyAccountDetails.class);
			startActivity(myAccountDetails);
			break;
			
		case R.id.connect_with_facebook_button:
			
			// When not connected, this starts login. When connected, it asks for only the name
			// field of "me" with request code 0, and onSuccessfulRequest uses the answer to build
			// the disconnect dialog.
			if (!FacebookHelper.isSessionValid(this)) {
				FacebookHelper.authorize(this);
			} else {
				Bundle requestName = new Bundle();
				requestName.putString("fields", "name");
				FacebookHelper.asyncRequest("me", requestName, 0, this);
			}
			break;
			
		case R.id.connect_with_instagram_button:
			// A connected session looks up the user name with code 3, which onSuccess handles.
			if (!InstagramHelper.isSessionValid(this)) {
				InstagramHelper.authorizeInstagram(this);
			} else {
				InstagramHelper.getFromInstagram(this, 3);
			}
			break;
		case R.id.about_button:
			Intent showAbout = new Intent(this, About.class);
			startActivity(showAbout);
			break;
		case R.id.connect_with_website_button:
			// -1 means no website account. Otherwise one listener serves both the Disconnect and
			// Cancel buttons, which it tells apart by the which argument.
			if (Prefs.getWebsiteCustomerId(this) == -1) {
				// Not connected
				UserManagementDialog dialog = new UserManagementDialog(this);
				dialog.show();	
			} else {
				// Connected
				DisconnectFromWebsiteDialogListener listener = new DisconnectFromWebsiteDialogListener(this);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle("Disconnect from Card-o-Matic Website");
				dialogBuilder.setMessage("Tap Disconnect to disconnect your Card-o-Matic website customer " +
						"account from this app.");
				dialogBuilder.setPositiveButton("Disconnect", listener);
				dialogBuilder.setNegativeButton("Cancel", listener);
				dialogBuilder.create().show();
			}
			break;	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the Facebook helper, whatever the request code; no
        // other result is handled here.
        FacebookHelper.authorizeCallback(requestCode, resultCode, data);
	}	

	/**
	 * Loads two typefaces from assets for the row labels and the About button. It needs
	 * aboutButton already assigned, which is why onCreate calls it last.
	 */
	protected void setFonts() {
		AssetManager mgr = getAssets();

		Typeface fagoCoRegLfRom = Typeface.createFromAsset(mgr, "fonts/FagoCoRegLfRom.ttf");
		Typeface fagoCoLfMedium = Typeface.createFromAsset(mgr, "fonts/FagoCoLf-Medium.ttf");

		TextView myAccountLabelView = (TextView)findViewById(R.id.my_account_label);
		myAccountLabelView.setTypeface(fagoCoRegLfRom);
		
		TextView connectWithFacebookLabelView = (TextView)findViewById(R.id.connect_with_facebook_label);
		connectWithFacebookLabelView.setTypeface(fagoCoRegLfRom);
		
		TextView connectWithInstagramLabelView = (TextView)findViewById(R.id.connect_with_instagram_label);
		connectWithInstagramLabelView.setTypeface(fagoCoRegLfRom);
		
		TextView websiteLabel = (TextView)findViewById(R.id.connect_with_website_label);
		websiteLabel.setTypeface(fagoCoRegLfRom);
		
		this.aboutButton.setTypeface(fagoCoLfMedium);
	}
	
	/**
	 * On Disconnect, clears the stored website account and resets the label. As an inner class it
	 * reaches the activity's views through findViewById.
	 */
	private class DisconnectFromWebsiteDialogListener implements DialogInterface.OnClickListener {
		
		private Context context;
		public DisconnectFromWebsiteDialogListener(Context context) {
			this.context = context;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Setting the id back to -1 is what onCreate and onClick read as not connected;
				// the stored names are blanked too.
				Prefs.setWebsiteCustomerId(this.context, -1);
				Prefs.setWebsiteFirstName(this.context, "");
				Prefs.setWebsiteLastName(this.context, "");
				
				((TextView)findViewById(R.id.connect_with_website_label)).setText("CONNECT TO WEBSITE");
				
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
			
		}
	}
}
