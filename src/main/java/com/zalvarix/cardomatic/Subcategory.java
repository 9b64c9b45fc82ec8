package com.zalvarix.cardomatic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvarix.cardomatic.adapters.SubcategoriesAdapter;
import com.zalvarix.cardomatic.model.CardCategories;
import com.zalvarix.cardomatic.model.Category;
import com.zalvarix.cardomatic.utils.API;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Lists the children of one parent category and opens the chosen child in CategoriesCards.
 */
public class Subcategory extends Activity implements AdapterView.OnItemClickListener {

    public final static String PARENT_CATEGORY = "parentcategory";
    private ArrayList<Integer> subcategories;
    private ProgressBar spinner;
    private Category parentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subcategory);

        Intent recIntent = getIntent();
        // Falls back to the holiday category when the caller passed no PARENT_CATEGORY extra.
        int parentCategoryId = recIntent.getIntExtra(PARENT_CATEGORY, CardCategories.HOLIDAY);

        parentCategory = Category.getCategoryById(parentCategoryId);
        
        // add the spinner 
        spinner = (ProgressBar) findViewById(R.id.spinner);
        
		// With a banner URL, the image replaces the title, unless it fails to load, and the spinner
		// stays up until the load ends. Without one, the text title is shown and the spinner is
		// hidden at once.
		if (!TextUtils.isEmpty(parentCategory.getBannerURL())) {
			// load the background image
			final ImageView categoryTitle = (ImageView) findViewById(R.id.category_title);

			// find the image loader instance
			ImageLoader imageLoader = API.getImageLoaderInstance(this);

			// setup the display image listener for the callback
			imageLoader.displayImage(parentCategory.getBannerURL(), categoryTitle,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The title stays hidden until the bitmap arrives. On failure or
							// cancel the text title is shown instead.
							categoryTitle.setVisibility(ImageView.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(ProgressBar.GONE);
							categoryTitle.setVisibility(ImageView.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							spinner.setVisibility(ProgressBar.GONE);
							((TextView) findViewById(R.id.category_text_title)).setText(parentCategory.getTitle());
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							spinner.setVisibility(ProgressBar.GONE);
							((TextView) findViewById(R.id.category_text_title)).setText(parentCategory.getTitle());
						}
					});
		} else { 
			// no spinner
			spinner.setVisibility(ProgressBar.GONE);
			// no reason to get the image loader instance 
			TextView categoryTextTitle = (TextView) findViewById(R.id.category_text_title);
			categoryTextTitle.setText(parentCategory.getTitle());
		}

        subcategories = parentCategory.getChildrenCategories();

        ListView subcategoryList = (ListView)findViewById(R.id.subcategories);
        subcategoryList.setAdapter(new SubcategoriesAdapter(this, subcategories));
        subcategoryList.setOnItemClickListener(this);
    }

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions index the same list handed to the adapter at creation, so the two must stay
		// the same list.
		Integer categoryIdInt = subcategories.get(position);
		Intent newActivity = new Intent(this, CategoriesCards.class);
		newActivity.putExtra(CategoriesCards.CATEGORY, categoryIdInt);
		startActivity(newActivity);
	}
}
