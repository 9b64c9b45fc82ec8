/*
 * Lists the account's previously sent cards and, depending on how it was started, either returns
 * one card's recipient or opens the card for viewing. onCreate empties the SentCard store, shows a
 * progress dialog and runs GetSentCardsTask with this activity as its Notify callback; onSuccess
 * or onFailure then dismisses the dialog. List positions are passed to SentCard.getCardByPosition
 * and to ViewCard as indexes into that store.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvarix.cardomatic.adapters.SentCardAdapter;
import com.zalvarix.cardomatic.model.Address;
import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.model.SentCard;
import com.zalvarix.cardomatic.tasks.GetSentCardsTask;
import com.zalvarix.cardomatic.utils.Notify;

public class SentCards extends Activity implements Notify, AdapterView.OnItemClickListener {
	
	/**
	 * Set from the mere presence of CHOOSE_ADDRESS in the starting Intent; the extra's boolean
	 * value is not read.
	 */
	private boolean choosingAddress = false;
	public static String CHOOSE_ADDRESS = "chooseaddress"; 
	
    private ListView previousCardsList;
    private SentCardAdapter adapter;
    
    protected ProgressDialog progressBar;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sent_cards);
		
		Intent intent = getIntent();
		if(intent != null){
			choosingAddress = intent.hasExtra(CHOOSE_ADDRESS);
		}
		
		previousCardsList = (ListView) findViewById(R.id.sent_cards);
		previousCardsList.setOnItemClickListener(this);
		adapter = new SentCardAdapter(this);
        previousCardsList.setAdapter(adapter);
        
        // Emptied before the task runs so the store starts from nothing.
        SentCard.clearSentCards();
		progressBar = ProgressDialog.show(this, "", "Loading...");
		new GetSentCardsTask().execute(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		if(choosingAddress){
			// The chosen recipient goes on the shared selected card; Recipient reads it from there
			// on RESULT_OK.
			Address recipient = SentCard.getCardByPosition(index).getCard().getRecipient();
			Card.setSelectedCardRecipient(recipient);
			setResult(Activity.RESULT_OK);
			finish();
		}else{
			// The selected card is reset before viewing a sent card, which is passed by its
			// position in SENTCARD_POSITION.
			Card.resetSelectedCard();
			Intent viewCard = new Intent(this, ViewCard.class);
			viewCard.putExtra(ViewCard.SENTCARD_POSITION, index);
			startActivity(viewCard);
		}
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onSuccess(int requestCode, String requestData) {
		// The list is refreshed only on success; a zero count after the refresh means the account
		// has no orders.
		adapter.notifyDataSetChanged();
		if(progressBar != null && progressBar.isShowing()){
            progressBar.dismiss();
        }
		if(adapter.getCount() == 0){
			Toast.makeText(this, "No previous orders for this account", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onFailure(int requestCode, String requestData) {
		// Checked before dismissing since the dialog may already be gone.
		if(progressBar != null && progressBar.isShowing()){
			progressBar.dismiss();
		}
		Toast.makeText(this, "Error in retrieving previous cards", Toast.LENGTH_SHORT).show();
	}
}
