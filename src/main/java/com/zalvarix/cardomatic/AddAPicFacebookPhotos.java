/*
 * Shows the photos of one Facebook album, named by the ALBUM_ID extra, and uploads the one the
 * user confirms. onCreate clears the shared FBPhoto album list and requests albumId/photos with
 * code 2; the reply fills FBPhoto by position and reveals the grid. Tapping a photo opens a
 * preview overlay with its text and image. Cancel or Back hides the preview, while choose hides it
 * and starts UploadPhotoByURLTask with the photo's source URL and this activity as its Notify.
 * onSuccess with code 12 returns the new id to the caller as RESULT_OK with the PHOTO_ID extra.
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

import com.zalvarix.cardomatic.adapters.FBPhotoAdapter;
import com.zalvarix.cardomatic.model.FBPhoto;
import com.zalvarix.cardomatic.tasks.UploadPhotoByURLTask;
import com.zalvarix.cardomatic.utils.API;
import com.zalvarix.cardomatic.utils.FacebookHelper;
import com.zalvarix.cardomatic.utils.FacebookInterface;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAPicFacebookPhotos extends Activity implements FacebookInterface, AdapterView.OnItemClickListener,
        View.OnClickListener, Notify {
    
    /**
     * Extra key the album screen uses to pass the album id in.
     */
    public static final String ALBUM_ID = "albumid";
    
    /**
     * ViewFlipper child index of the photo grid.
     */
    private static final int GALLERY = 1;
    
    /**
     * Loader from API.getImageLoaderInstance, used to fetch the full image for the preview.
     */
    private ImageLoader imageLoader;
    
    private ViewFlipper photoFlipper;
    private FBPhotoAdapter photoAdapter;
    
    private RelativeLayout photoPreview;
    private ImageView photoView;
    private TextView photoTextView;
    
    private String albumId;
    /**
     * Photo from the last tap; the choose button uploads this one.
     */
    private FBPhoto selectedPhoto;
    
    private ProgressDialog progressBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addapic_facebookphotos);
        
        imageLoader = API.getImageLoaderInstance(this);
        
        photoFlipper = (ViewFlipper) findViewById(R.id.photo_grid);
        
        photoPreview = (RelativeLayout) findViewById(R.id.photo_preview);
        photoView = (ImageView) findViewById(R.id.photo_view);
        photoTextView = (TextView) findViewById(R.id.photo_text);
        TextView cancelButton = (TextView) findViewById(R.id.cancel_photo_button);
        cancelButton.setOnClickListener(this);
        TextView chooseButton = (TextView) findViewById(R.id.choose_photo_button);
        chooseButton.setOnClickListener(this);
        
        GridView photos = (GridView) findViewById(R.id.photos);
        photoAdapter = new FBPhotoAdapter(this);
        photos.setAdapter(photoAdapter);
        photos.setOnItemClickListener(this);
        
        albumId = getIntent().getStringExtra(ALBUM_ID);
        
        // Cleared first so photos from a previously opened album don't mix with this album's
        // positions.
        FBPhoto.clearPhotosInAlbum();
        FacebookHelper.asyncRequest(albumId + "/photos", 2, this);
    }
    
    @Override
    public void onBackPressed() {
        // While the preview is open, Back only closes it and clears the image; a second Back
        // leaves the screen.
        if (photoPreview.getVisibility() == View.VISIBLE) {
            photoPreview.setVisibility(View.GONE);
            photoView.setImageDrawable(null);
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onSuccessfulAuthorization() {
        // Repeats the photo request after a fresh login.
        FacebookHelper.asyncRequest(albumId + "/photos", 2, this);
    }
    
    @Override
    public void onSuccessfulLogout() {
        // Do nothing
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
        // The null and isShowing checks are needed because the dialog exists only after choose was
        // tapped.
        if (progressBar != null && progressBar.isShowing()) { 
            progressBar.dismiss();
        }
        // Code 12 is a finished upload; requestData is the new photo id, handed back to
        // AddAPicFacebook, which forwards it to AddAPic.
        if (requestCode == 12) {
            Intent returnData = new Intent();
            returnData.putExtra(AddAPic.PHOTO_ID, requestData);
            setResult(RESULT_OK, returnData);
            finish();
        }
    }

    @Override
    public void onFailure(int requestCode, String requestData) {
        if (progressBar != null && progressBar.isShowing()) { 
            progressBar.dismiss();
        }
        // On a failed upload the toast is shown and the screen stays open, so another photo can be
        // chosen.
        if (requestCode == 12) {
            Toast.makeText(this, "Error in uploading photo", Toast.LENGTH_SHORT).show();
        }
    }
    
    // Callback for when a picture is tapped
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The position is resolved through the order recorded by FBPhoto.insertPhoto when the
        // album reply arrived.
        selectedPhoto = FBPhoto.getPhotoFromPosition(position);
        photoPreview.setVisibility(View.VISIBLE);
        photoTextView.setText(selectedPhoto.getText());
        // The image loads asynchronously into photoView; clearing the view on close keeps an old
        // picture from showing in the next preview.
        imageLoader.displayImage(selectedPhoto.getSourceUrl(), photoView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_photo_button:
                photoPreview.setVisibility(View.GONE);
                photoView.setImageDrawable(null);
                break;
            case R.id.choose_photo_button:
                // hide the preview and upload the selected photo
                photoPreview.setVisibility(View.GONE);
                photoView.setImageDrawable(null);
                
                // The dialog is opened before the task starts so that onSuccess or onFailure can
                // dismiss it.
                progressBar = ProgressDialog.show(this, "", "Uploading photo...");
                new UploadPhotoByURLTask().execute(this, selectedPhoto.getSourceUrl());
                break;
        }
    }

    @Override
    public void onSuccessfulRequest(String graphPath, int requestCode, String response) {
        switch (requestCode) {
            case 2: // load photos for album
                try {
                    JSONObject dataResponse = new JSONObject(response);
                    if (dataResponse.has("data")) {
                        String fbData = dataResponse.getString("data");
                        JSONArray dataArray = new JSONArray(fbData);
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject photo = (JSONObject) dataArray.get(j);
                            FBPhoto fbPhoto = FBPhoto.addPhotoFromJSON(photo);
                            // Position j in the reply becomes the grid position that onItemClick
                            // uses.
                            FBPhoto.insertPhoto(fbPhoto.getId(), j);
                        }
                        
                        // The grid is shown and refreshed on the UI thread once, after every photo
                        // in the reply is stored.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                photoFlipper.setDisplayedChild(GALLERY);
                                photoAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // do we need some retry logic for when Facebook errors?
                        Log.i(response);
                        // A reply without data is treated as a lost session: the login dialog
                        // runs, and onSuccessfulAuthorization requests the photos again.
                        FacebookHelper.connectWithFacebookDialog(this);
                        break;
                    }
                } catch (JSONException jsonE) {
                    Log.e("JSONException in FB Album Request", jsonE);
                }
                break;
        }
    }
}
