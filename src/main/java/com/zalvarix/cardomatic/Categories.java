/*
 * Main category menu: each of eight image buttons maps to a CardCategories id. A tap opens
 * Subcategory when that category has subcategories, and CategoriesCards for that id otherwise.
 * Until Category reports its categories as loaded, taps only show a toast and start
 * GetCategoriesTask, unless a load is already running. onSuccess for request code 14 parses
 * requestData as an int and passes it to CardCategories.initCardCache.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarix.cardomatic.model.CardCategories;
import com.zalvarix.cardomatic.model.Category;
import com.zalvarix.cardomatic.tasks.GetCategoriesTask;
import com.zalvarix.cardomatic.utils.Notify;

public class Categories extends Activity implements View.OnClickListener, Notify {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories);
		
		ImageView holidayButton = (ImageView)findViewById(R.id.holiday_category_button);
		holidayButton.setOnClickListener(this);
		ImageView birthdayButton = (ImageView)findViewById(R.id.birthday_category_button);
		birthdayButton.setOnClickListener(this);
		ImageView thankyouButton = (ImageView)findViewById(R.id.thankyou_category_button);
		thankyouButton.setOnClickListener(this);
		ImageView sympathyButton = (ImageView)findViewById(R.id.sympathy_category_button);
		sympathyButton.setOnClickListener(this);
		ImageView thinkingButton = (ImageView)findViewById(R.id.thinking_category_button);
		thinkingButton.setOnClickListener(this);
		ImageView graduationButton = (ImageView)findViewById(R.id.graduation_category_button);
		graduationButton.setOnClickListener(this);
		ImageView getwellButton = (ImageView)findViewById(R.id.getwell_category_button);
		getwellButton.setOnClickListener(this);
		ImageView congratsButton = (ImageView)findViewById(R.id.congrats_category_button);
		congratsButton.setOnClickListener(this);
		
		TextView textView = (TextView)findViewById(R.id.sendacard_label);
		Typeface signPaiHouSla = Typeface.createFromAsset(getAssets(), "fonts/SignPaiHouSla.ttf");
		textView.setTypeface(signPaiHouSla);
	}

	@Override
	public void onClick(View v) {
		// Navigation happens only once categories are loaded; before that, taps fall through to
		// the loading branch.
		if(Category.areCategoriesLoaded()) {
			Intent newActivity = new Intent(this, CategoriesCards.class);
			// Stays NOCATEGORY for any view not listed below.
			int categoryId = CardCategories.NOCATEGORY;
			switch(v.getId()) {
				case R.id.birthday_category_button:
					categoryId = CardCategories.BIRTHDAY;
					break;
				case R.id.congrats_category_button:
					categoryId = CardCategories.CONGRATULATIONS;
					break;
				case R.id.getwell_category_button:
					categoryId = CardCategories.GETWELLSOON;
					break;
				case R.id.graduation_category_button:
					categoryId = CardCategories.GRADUATION;
					break;
				case R.id.holiday_category_button:
					categoryId = CardCategories.HOLIDAY;
					break;
				case R.id.sympathy_category_button:
					categoryId = CardCategories.SYMPATHY;
					break;
				case R.id.thankyou_category_button:
					categoryId = CardCategories.THANKYOU;
					break;
				case R.id.thinking_category_button:
					categoryId = CardCategories.THINKINGOFYOU;
					break;
			}
			// If no category matches the id, the intent still starts CategoriesCards but has no
			// CATEGORY extra, and CategoriesCards then skips its setup.
			Category category = Category.getCategoryById(categoryId);
			if(category != null) {
				if(category.hasSubcategories()) {
					// The intent is replaced here, so a category with subcategories never opens
					// the card grid directly.
					newActivity = new Intent(this, Subcategory.class);
					newActivity.putExtra(Subcategory.PARENT_CATEGORY, category.getId());
				} else {
					newActivity.putExtra(CategoriesCards.CATEGORY, category.getId());
				}
			}
			startActivity(newActivity);
		} else {
			Toast.makeText(this, "Categories not yet loaded, try again shortly",
					Toast.LENGTH_SHORT).show();
			// Repeated taps during a load do not start a second task.
			if(!Category.areCategoriesLoading()) {
				GetCategoriesTask task = new GetCategoriesTask();
				task.execute(this);
			}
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
		if(requestCode == 14) {
			// Integer.parseInt throws NumberFormatException if requestData is not a plain integer.
			CardCategories.initCardCache(Integer.parseInt(requestData));
		}
	}

	@Override
	public void onFailure(int requestCode, String requestData) {
		// Failures with other request codes are ignored.
		if(requestCode == 14) {
			Toast.makeText(this, "Categories could not be loaded",
					Toast.LENGTH_SHORT).show();
		}
	}
}
