/*
 * Shows the main menu, which leads to card categories, the account screen, or order history. On
 * creation it starts a category load when none is cached and fills the state list; the load
 * reports back as code 14 through onSuccess or onFailure. When started with the ORDERED_CARD
 * extra, as after a completed order, it shows a thank-you dialog. An analytics session runs
 * between onStart and onStop.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvarix.cardomatic.model.Address;
import com.zalvarix.cardomatic.model.CardCategories;
import com.zalvarix.cardomatic.model.Category;
import com.zalvarix.cardomatic.tasks.GetCategoriesTask;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.Prefs;
import com.flurry.android.FlurryAgent;

public class HomeScreen extends Activity implements View.OnClickListener, Notify {
    /**
     * Intent extra key; only its presence is checked, never its value.
     */
    public static String ORDERED_CARD = "orderedcard";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		// Skips the network load when categories are already cached.
		if(!Category.areCategoriesLoaded()){
		    GetCategoriesTask categoryTask = new GetCategoriesTask();
		    categoryTask.execute(this);
		}
		Address.populateStateList(this);
        Intent callingIntent = getIntent();
        if(callingIntent != null && callingIntent.hasExtra(ORDERED_CARD)){
            AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(this);
            messageDialogBuilder.setTitle("Thank You");
            messageDialogBuilder.setMessage("Your card is ready to go!");
            messageDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            messageDialogBuilder.create().show();
        }
		ImageView sendACardButton = (ImageView) findViewById(R.id.send_a_card_button);
		sendACardButton.setOnClickListener(this);
		ImageView myAccountButton = (ImageView) findViewById(R.id.my_account_button);
		myAccountButton.setOnClickListener(this);
  	 	ImageView previousCardsButton = (ImageView) findViewById(R.id.previous_cards_button);
  	 	previousCardsButton.setOnClickListener(this);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The session stays open while the screen is visible and is closed in onStop.
        FlurryAgent.onStartSession(this, Log.FLURRY_APP_ID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.send_a_card_button:
				Intent sendACard = new Intent(this, Categories.class);
	  	 		startActivity(sendACard);
	  	 		break;
			case R.id.my_account_button:
				Intent myAccount = new Intent(this, MyAccount.class);
	  	 		startActivity(myAccount);
	  	 		break;
			case R.id.previous_cards_button:
                // A stored id of -1 is treated as no connected website account, so history opens
                // only for other values.
                if(Prefs.getWebsiteCustomerId(this) == -1){
                    Toast.makeText(this, "Connect this app to your greetings.example account in My Account to view order history", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent previousCards = new Intent(this, SentCards.class);
                    startActivity(previousCards);
                }
	  	 		break;
		}
	}

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSuccess(int requestCode, String requestData) {
        // Categories loaded
        if(requestCode == 14) {
            // The task's result string is parsed as an int and used to set up the card cache.
            CardCategories.initCardCache(Integer.parseInt(requestData));
        }
    }

    @Override
    public void onFailure(int requestCode, String requestData) {
        if(requestCode == 14) {
            // On failure the menu still works; only this toast is shown.
            Toast.makeText(this, "Categories could not be loaded, try again later", Toast.LENGTH_SHORT).show();
        }
    }
}
