/*
 * Shows the cards of one category in a grid. The CATEGORY int extra selects the category, whose
 * banner image heads the screen, or its title text when there is no banner URL. onCreate clears
 * that category's card cache before starting GetCardsByCategoryTask, and the CardsAdapter reads
 * from that cache. onSuccess then refreshes the adapter and flips to the grid. Tapping a card
 * resets Card's selection and opens ViewCard with the card's id. If the extra is missing or
 * negative, nothing is set up and cardsAdapter and gridFlipper stay null.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalvarix.cardomatic.adapters.CardsAdapter;
import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.model.CardCategories;
import com.zalvarix.cardomatic.model.CardData;
import com.zalvarix.cardomatic.model.Category;
import com.zalvarix.cardomatic.tasks.GetCardsByCategoryTask;
import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.Notify;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class CategoriesCards extends Activity implements AdapterView.OnItemClickListener, Notify {

	/**
	 * Extra key for the category id; note that it is not final.
	 */
	public static String CATEGORY = "category";
	/**
	 * Index of the ViewFlipper child that holds the card grid.
	 */
	private static int GRID = 1;
	private CardsAdapter cardsAdapter;
	private int callingCategory;
	private ViewFlipper gridFlipper;
	private ProgressBar spinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories_cards);
		Intent callingIntent = getIntent();
		if(callingIntent != null && callingIntent.hasExtra(CATEGORY)) {
			// With no usable extra the id defaults to CardCategories.NOCATEGORY; only ids of 0 or
			// more get a screen.
			callingCategory = callingIntent.getIntExtra(CATEGORY, CardCategories.NOCATEGORY);
			if(callingCategory >= 0) {
				spinner = (ProgressBar)findViewById(R.id.spinner);
				Category category = Category.getCategoryById(callingCategory);
				if(category != null && !TextUtils.isEmpty(category.getBannerURL())) {
					final ImageView categoryTitle = (ImageView)findViewById(R.id.category_title);
					ImageLoader imageLoader = API.getImageLoaderInstance(this);
					// The spinner is hidden whether loading completes, fails or is cancelled. The
					// banner is hidden when loading starts and shown only on completion.
					imageLoader.displayImage(category.getBannerURL(), categoryTitle,
							new ImageLoadingListener() {
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									spinner.setVisibility(View.GONE);
									categoryTitle.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									categoryTitle.setVisibility(View.GONE);
								}
					});
				} else if(category != null) {
					spinner.setVisibility(View.GONE);
					TextView categoryTextTitle = (TextView)findViewById(R.id.category_text_title);
					categoryTextTitle.setText(category.getTitle());
				}
				gridFlipper = (ViewFlipper)findViewById(R.id.card_gallery_flipper);
				GridView cardsGallery = (GridView)findViewById(R.id.card_gallery);
				cardsAdapter = new CardsAdapter(this, callingCategory);
				cardsGallery.setAdapter(cardsAdapter);
				cardsGallery.setOnItemClickListener(this);
				// The cache is cleared before the request so the adapter's positions refer only to
				// the new results.
				CardCategories.clearCardCache(callingCategory);
				GetCardsByCategoryTask cardsByCatTask = new GetCardsByCategoryTask();
				cardsByCatTask.execute(this, callingCategory);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes this category's cached cards.
		CardData cardClicked = CardCategories.getCard(callingCategory, position);
		Intent showCard = new Intent(this, ViewCard.class);
		showCard.putExtra(ViewCard.CARD_ID, cardClicked.getCardId());
		// The selection is reset before ViewCard starts.
		Card.resetSelectedCard();
		startActivity(showCard);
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
		// The refresh runs for any request code, and the grid is shown even when it is empty.
		cardsAdapter.notifyDataSetChanged();
		gridFlipper.setDisplayedChild(GRID);
		// An empty result still shows the grid, with a toast explaining there are no cards.
		if(cardsAdapter.getCount() == 0) {
			Toast.makeText(this, "No cards available for this category",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Failures are ignored: the flipper stays on its first child and no message is shown.
	 */
	@Override
	public void onFailure(int requestCode, String requestData) {
		
	}
	
}
