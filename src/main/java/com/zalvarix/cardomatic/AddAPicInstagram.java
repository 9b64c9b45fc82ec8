/*
 * Loads the user's Instagram photos into a grid, shows a preview panel when one is tapped, and
 * uploads the chosen photo by its source URL. onCreate resets the shared InstagramPhoto album and
 * requests the photo list with request code 5. onSuccess then branches on the request code: 2
 * repeats the photo request, 5 parses the list into the album and flips to the grid or else starts
 * authorization, and 12 returns the upload result and finishes. The preview panel and
 * selectedPhoto are shared by onItemClick, onClick and onBackPressed. progressBar exists only once
 * an upload has started, and both callbacks dismiss it.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalvarix.cardomatic.adapters.InstagramPhotoAdapter;
import com.zalvarix.cardomatic.model.InstagramPhoto;
import com.zalvarix.cardomatic.tasks.UploadPhotoByURLTask;
import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.InstagramHelper;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick one of their Instagram photos, preview it and upload it by URL. The new photo
 * id goes back to the caller as the AddAPic.PHOTO_ID extra.
 */
public class AddAPicInstagram extends Activity implements Notify, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Index of the ViewFlipper child that holds the photo grid; it is shown only after a photo
	 * list has been parsed.
	 */
	private static final int GALLERY = 1;
	private InstagramPhotoAdapter instagramAdapter;
	private ViewFlipper photoFlipper;
	private RelativeLayout photoPreview;
	private ImageView photoView;
	private TextView photoTextView;
	/**
	 * Set only by onItemClick, so the choose button expects a grid item to have been tapped first.
	 */
	private InstagramPhoto selectedPhoto;
	private ProgressDialog progressBar;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addapic_facebookphotos);
		
		imageLoader = API.getImageLoaderInstance(this);
		photoFlipper = (ViewFlipper)findViewById(R.id.photo_grid);
		photoPreview = (RelativeLayout)findViewById(R.id.photo_preview);
		photoView = (ImageView)findViewById(R.id.photo_view);
		photoTextView = (TextView)findViewById(R.id.photo_text);
		TextView cancelButton = (TextView)findViewById(R.id.cancel_photo_button);
		cancelButton.setOnClickListener(this);
		TextView chooseButton = (TextView)findViewById(R.id.choose_photo_button);
		chooseButton.setOnClickListener(this);
		GridView photos = (GridView)findViewById(R.id.photos);
		instagramAdapter = new InstagramPhotoAdapter(this);
		photos.setAdapter(instagramAdapter);
		photos.setOnItemClickListener(this);
		// Cleared before the fetch because onSuccess inserts photos by position starting at 0.
		InstagramPhoto.clearPhotosInAlbum();
		InstagramHelper.getFromInstagram(this, 5);
	}

	@Override
	public void onBackPressed() {
	    // Back first closes an open preview and drops its image; it leaves the activity only when
	    // no preview is showing.
	    if(photoPreview.getVisibility() == View.VISIBLE) {
	    	photoPreview.setVisibility(View.GONE);
	    	photoView.setImageDrawable(null);
	    } else {
	    	super.onBackPressed();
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
		// Guarded because the dialog is created only in onClick, so photo-list callbacks can
		// arrive while it is still null.
		if(progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		switch(requestCode) {
			case 2:
				// After authorization succeeds, the photo list is requested again.
				InstagramHelper.getFromInstagram(this, 5);
				break;
			case 5:
				try {
					JSONObject dataResponse = new JSONObject(requestData);
					// A response without "data" is logged and handled as needing Instagram
					// authorization rather than as an error.
					if(dataResponse.has("data")) {
						String instagramData = dataResponse.getString("data");
						// "data" is read as a string and then parsed again as an array.
						JSONArray dataArray = new JSONArray(instagramData);
						int photoCount = dataArray.length();
						for(int j = 0; j < photoCount; j++) {
							JSONObject photo = (JSONObject)dataArray.get(j);
							InstagramPhoto iPhoto = InstagramPhoto.addPhotoFromJSON(photo);
							// Each photo id is stored under its array index, so grid position j
							// maps back through getPhotoFromPosition; the third entry, for
							// example, gets j = 2.
							InstagramPhoto.insertPhoto(iPhoto.getId(), j);
						}
						instagramAdapter.notifyDataSetChanged();
						photoFlipper.setDisplayedChild(GALLERY);
					} else {
						Log.i(requestData);
						InstagramHelper.authorizeInstagram(this);
					}
				} catch(JSONException e) {
					// On a parse error the flipper is not switched to the grid.
					Log.e("JSONException in FB Album Request", e);
				}
				break;
			case 12:
				Intent returnData = new Intent();
				// For an upload, requestData is passed back unchanged as the new photo id.
				returnData.putExtra(AddAPic.PHOTO_ID, requestData);
				setResult(Activity.RESULT_OK, returnData);
				finish();
				break;
		}
	}

	@Override
	public void onFailure(int requestCode, String requestData) {
		if(progressBar != null && progressBar.isShowing())
			progressBar.dismiss();
		switch(requestCode) {
			// An authorization failure closes the activity, while an upload failure keeps it open
			// so another photo can be picked; other codes only dismiss the dialog.
			case 2:
				Toast.makeText(this, "Could not authorize with Instagram",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 12:
				Toast.makeText(this, "Error in uploading photo",
						Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes the album filled in onSuccess.
		selectedPhoto = InstagramPhoto.getPhotoFromPosition(position);
		photoPreview.setVisibility(View.VISIBLE);
		photoTextView.setText(selectedPhoto.getText());
		imageLoader.displayImage(selectedPhoto.getSourceUrl(), photoView);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.cancel_photo_button:
				photoPreview.setVisibility(View.GONE);
				photoView.setImageDrawable(null);
				break;
			case R.id.choose_photo_button:
				photoPreview.setVisibility(View.GONE);
				photoView.setImageDrawable(null);
				// The dialog stays up until onSuccess or onFailure dismisses it.
				progressBar = ProgressDialog.show(this, "",
						"Uploading photo...");
				UploadPhotoByURLTask photoUpload = new UploadPhotoByURLTask();
				// This activity is passed as the Notify target, together with the selected photo's
				// URL.
				photoUpload.execute(this, selectedPhoto.getSourceUrl());
				break;
		}
	}
}
