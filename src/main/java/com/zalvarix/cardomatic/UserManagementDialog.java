/*
 * Shows an alert dialog in one of three modes fixed at construction. NOT_LOGGED_IN offers Register
 * and Login buttons; each dismisses this dialog and shows a new one in REGISTER or LOGIN mode with
 * the same notifier. LOGIN and REGISTER show form fields, and their Ok button checks that each
 * field is filled before starting a login or register task that is handed the shared notifier and
 * the field strings. Cancelling the dialog reports a failure to the notifier.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarix.cardomatic.tasks.LoginToWebsiteTask;
import com.zalvarix.cardomatic.tasks.RegisterOnWebsiteTask;
import com.zalvarix.cardomatic.utils.Notify;

public class UserManagementDialog extends AlertDialog {

	public static final String MODE = "mode";

	/**
	 * Mode values choose which text, fields, title and buttons onCreate sets; any other value sets
	 * none of them.
	 */
	public static final int NOT_LOGGED_IN = 0;
	public static final int LOGIN = 1;
	public static final int REGISTER = 2;

	/**
	 * Set in onCreate from the notifier, so it is null until the dialog is created.
	 */
	protected Context context;
	/**
	 * Inflated in onCreate; the button listener looks up the form fields in it, so it must exist
	 * before any click.
	 */
	protected View layout;
	protected int mode = NOT_LOGGED_IN;
	/**
	 * Receives results; it is passed unchanged to every follow-up dialog and to both website
	 * tasks.
	 */
	private final Notify notifier;

	/**
	 * The dialog is built on the notifier's context, and mode selects the layout used in onCreate.
	 */
	public UserManagementDialog(int mode, Notify notifier) {
		super(notifier.getContext());
		this.mode = mode;
		this.notifier = notifier;
	}

	public UserManagementDialog(Notify notifier){
		super(notifier.getContext());
		this.mode = NOT_LOGGED_IN;
		this.notifier = notifier;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = notifier.getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; setView then attaches it to the dialog.
		layout = inflater.inflate(R.layout.login_dialog, null);
		setView(layout);

		// One listener serves both buttons and tells them apart by the button id it is given.
		final OnClickListener dialogButtonClickListener = new OnDialogButtonClicked(context, mode);

		if (mode == NOT_LOGGED_IN) {
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(R.string.not_logged_in_text);
			text.setVisibility(View.VISIBLE);
			setTitle("Login");
			setButton(DialogInterface.BUTTON_POSITIVE, "Register", dialogButtonClickListener);
			setButton(DialogInterface.BUTTON_NEGATIVE, "Login", dialogButtonClickListener);
		} else if (mode == LOGIN) {
			LinearLayout loginFields = (LinearLayout) layout.findViewById(R.id.login_fields);
			loginFields.setVisibility(View.VISIBLE);
			setTitle("Card-o-Matic Login");
			setButton(DialogInterface.BUTTON_POSITIVE, "Ok", dialogButtonClickListener);
			setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", dialogButtonClickListener);
		} else if (mode == REGISTER) {
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(R.string.register_text);
			text.setVisibility(View.VISIBLE);
			LinearLayout registerFields = (LinearLayout) layout.findViewById(R.id.register_fields);
			registerFields.setVisibility(View.VISIBLE);
			setTitle("Create Card-o-Matic Account");
			setButton(DialogInterface.BUTTON_POSITIVE, "Ok", dialogButtonClickListener);
			setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", dialogButtonClickListener);
		}
		// setView, setTitle and setButton come before super.onCreate because AlertDialog builds
		// its content from them there.
		super.onCreate(savedInstanceState);

		setCancelable(true);
		// Because the dialog is cancelable, back or an outside touch cancels it and reports
		// onFailure with code 6 and an empty response.
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				notifier.onFailure(6, "");
			}
		});
	}

	/**
	 * Keeps its own copy of the mode, so one instance always acts for the dialog that created it.
	 */
	private class OnDialogButtonClicked implements OnClickListener, Notify {

		private Context context;
		private int mode;

		public OnDialogButtonClicked(Context context, int mode) {
			this.context = context;
			this.mode = mode;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) { 
				// ok / register button
				if (mode == NOT_LOGGED_IN) {
					// show the register account dialog
					final UserManagementDialog newDialog = new UserManagementDialog(REGISTER, notifier);
					// The current dialog is dismissed before the new one is shown, so only one
					// stays on screen.
					dialog.dismiss();
					newDialog.show();
				} else if (mode == LOGIN) {
					// get the login and password from the form
					EditText emailEditText = (EditText)layout.findViewById(R.id.login_email);
					EditText passwordEditText = (EditText)layout.findViewById(R.id.login_password);

					String emailStr = null;
					String passwordStr = null;

					// If either field is not in the layout, the click does nothing.
					if (emailEditText != null && passwordEditText != null) {
						// force lower case on the username
						emailStr = 
								emailEditText.getText().toString().toLowerCase();
						passwordStr =  passwordEditText.getText().toString();

						// Checks run in order and stop at the first empty field; with both fields
						// empty only "Username is required" appears.
						if (TextUtils.isEmpty(emailStr)) {
							Toast.makeText(context, "Username is required",  Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(passwordStr)) {
							Toast.makeText(context, "Password is required",  Toast.LENGTH_SHORT).show();
						} else {
							// log the user in to the website
							final LoginToWebsiteTask loginTask = new LoginToWebsiteTask();
							// Arguments go as notifier, lowercased email, password.
							loginTask.execute(notifier, emailStr, passwordStr);
						}
					}
				} else if (mode == REGISTER) {
					// get the data from the form
					EditText firstNameEditText = (EditText)layout.findViewById(R.id.firstname);
					EditText lastNameEditText = (EditText)layout.findViewById(R.id.lastname);
					EditText emailEditText = (EditText)layout.findViewById(R.id.email);

					String firstNameStr = null;
					String lastNameStr = null;
					String emailStr = null;

					// Validation stops at the first empty field in the order first name, last
					// name, email.
					if (firstNameEditText != null && lastNameEditText != null && emailEditText != null) {
						firstNameStr = firstNameEditText.getText().toString();
						lastNameStr = lastNameEditText.getText().toString();
						emailStr = emailEditText.getText().toString();

						// validate the data (does not check email against a regex)
						if (TextUtils.isEmpty(firstNameStr)) {
							Toast.makeText(context, "First name is required", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(lastNameStr)) {
							Toast.makeText(context, "Last name is required",Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(emailStr)) {
							Toast.makeText(context, "Email is required", Toast.LENGTH_SHORT).show();
						} else {
							// register the user to the website
							final RegisterOnWebsiteTask regTask = new RegisterOnWebsiteTask();
							// Arguments go as notifier, first name, last name, email.
							regTask.execute(notifier, firstNameStr, lastNameStr, emailStr);
						}
					}
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) { // login / cancel button
				// Mirrors the positive branch: from NOT_LOGGED_IN this button opens the login
				// form, otherwise it acts as Cancel.
				if (mode == NOT_LOGGED_IN) {
					// show the login dialog
					final UserManagementDialog newDialog = new UserManagementDialog(LOGIN, notifier);
					dialog.dismiss();
					newDialog.show();
				} else if (mode == LOGIN || mode == REGISTER) {
					// cancel was pressed
					dialog.dismiss();
				}
			}
		}

		@Override
		public Activity getActivity() {
			// not used
			return null;
		}

		@Override
		public Context getContext() {
			return context;
		}

		@Override
		public void onSuccess(int requestCode, String response) {
			// Dismisses the outer dialog before passing the result on to the notifier.
			UserManagementDialog.this.dismiss();
			notifier.onSuccess(requestCode, response);
		}

		@Override
		public void onFailure(int requestCode, String response) {
			notifier.onFailure(requestCode, response);
		}
	}

}
