/*
 * Shows a card's front and interior images, with the card looked up by the CARD_ID extra, and
 * switches between the two through a ViewFlipper driven by two buttons. The interior button is
 * hidden when the card has no interior image URL. Without the extra, no images are loaded, but the
 * buttons still flip the views.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvarix.cardomatic.model.CardData;
import com.zalvarix.cardomatic.utils.API;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CardPreview extends Activity implements View.OnClickListener {

	public static final String CARD_ID = "cardid";
	/**
	 * Child indices of card_flipper, so they must match the order of the children in the layout.
	 */
	private static final int INTERIOR = 1;
	private static final int EXTERIOR = 0;
	private ViewFlipper flipper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_preview);
		
		Typeface fagoCoLfMedium = Typeface.createFromAsset(getAssets(), "fonts/FagoCoLf-Medium.ttf");
		TextView viewInteriorButton = (TextView)findViewById(R.id.view_interior_button);
		viewInteriorButton.setOnClickListener(this);
		viewInteriorButton.setTypeface(fagoCoLfMedium);
		TextView viewExteriorButton = (TextView)findViewById(R.id.view_exterior_button);
		viewExteriorButton.setOnClickListener(this);
		viewExteriorButton.setTypeface(fagoCoLfMedium);
		
		Intent callingIntent = getIntent();
		if(callingIntent != null && callingIntent.hasExtra(CARD_ID)) {
			String cardId = callingIntent.getStringExtra(CARD_ID);
			// Assumes the id is known to CardData; the calls below read the returned card
			// directly.
			CardData card = CardData.getCard(cardId);
			
			ImageLoader imageLoader = API.getImageLoaderInstance(this);
			
			ImageView frontImage = (ImageView)findViewById(R.id.card_front);
			ImageView interiorImage = (ImageView)findViewById(R.id.card_interior);
			
			imageLoader.displayImage(card.getCardFront(), frontImage);
			
			// An empty or null interior URL hides the interior button, so the flipper stays on the
			// exterior.
			if(!TextUtils.isEmpty(card.getCardInterior())) {
				imageLoader.displayImage(card.getCardInterior(), interiorImage);
			} else {
				viewInteriorButton.setVisibility(View.GONE);
			}
		}
		
		// Looked up after the image setup; onClick is the only user of the flipper.
		flipper = (ViewFlipper)findViewById(R.id.card_flipper);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.view_interior_button:
				flipper.setDisplayedChild(INTERIOR);
				break;
			case R.id.view_exterior_button:
				flipper.setDisplayedChild(EXTERIOR);
				break;
		}
	}

}
