/*
 * Lets the user pick a photo for the selected card from the camera, the device gallery, Facebook
 * albums or Instagram. Camera and gallery choices become a local file path handed to
 * UploadPhotoTask together with this activity as its Notify, and onSuccess with code 12 stores the
 * returned id. The Facebook and Instagram screens are started for a result with code 12 and send
 * back an id in the PHOTO_ID extra. Either way the id goes to Card.setSelectedCardPhotoId and the
 * screen closes. Results that match no known case fall through to FacebookHelper.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.tasks.UploadPhotoTask;
import com.zalvarix.cardomatic.utils.FacebookHelper;
import com.zalvarix.cardomatic.utils.FacebookInterface;
import com.zalvarix.cardomatic.utils.InstagramHelper;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.Prefs;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddAPic extends Activity implements View.OnClickListener, FacebookInterface, Notify {
    
    /**
     * Extra key under which a picker returns the chosen photo's id; onActivityResult reads it for
     * request code 12.
     */
    public static final String PHOTO_ID = "photoid";
    
    /**
     * Request codes for the system camera and gallery intents; code 12, written inline below,
     * marks the Facebook and Instagram pickers.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int SELECT_PICTURE = 1;
    
    /**
     * File the camera app is told to write to; set just before the capture intent starts and read
     * when its result arrives.
     */
    private Uri outputFileUri;
    
    /**
     * Shown while an upload runs and dismissed by whichever of onSuccess or onFailure is called.
     */
    private ProgressDialog progressBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addapic);
        // The camera's output file survives the screen being recreated while the camera is open.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }
        
        LinearLayout fromCameraButton = (LinearLayout) findViewById(R.id.camera_button);
        fromCameraButton.setOnClickListener(this);
        
        LinearLayout fromLibraryButton = (LinearLayout) findViewById(R.id.library_button);
        fromLibraryButton.setOnClickListener(this);

        LinearLayout fromFacebookButton = (LinearLayout) findViewById(R.id.facebook_button);
        fromFacebookButton.setOnClickListener(this);
        
        LinearLayout fromInstagramButton = (LinearLayout) findViewById(R.id.instagram_button);
        fromInstagramButton.setOnClickListener(this);
        
        FacebookHelper.setFacebookToken(this);
        
        setFonts();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it, a camera result after recreation would
        // find outputFileUri null.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session follows visibility: started in onStart and ended in onStop.
        FlurryAgent.onStartSession(this, Log.FLURRY_APP_ID);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        FacebookHelper.extendAccessTokenIfNeeded(this);
    }
    
    // Callback for FB login dialog
    @Override
    public void onSuccessfulAuthorization() {
        // Opens the album picker with the same code 12 used when the session is already valid, so
        // both paths return through onActivityResult.
        Intent addAPicFacebook = new Intent(this, AddAPicFacebook.class);
        startActivityForResult(addAPicFacebook, 12);
    }
    
    @Override
    public void onSuccessfulLogout() {
        // Do nothing
    }

    @Override
    public void onSuccessfulRequest(String graphPath, int requestCode, String response) {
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
        // Both checks are needed because this callback can arrive with no upload dialog open, such
        // as after Instagram authorization.
        if (progressBar != null && progressBar.isShowing()) { 
            progressBar.dismiss();
        }
        // Code 12 here is a finished upload, and requestData is taken as the new photo id.
        if (requestCode == 12) {
            Card.setSelectedCardPhotoId(requestData);
            Toast.makeText(this, "Picture added", Toast.LENGTH_SHORT).show();
            finish();
        } else if (requestCode == 2 || requestCode == 1) {
            Prefs.setInstagramAccessToken(this, requestData);
            Log.v("New Token" + requestData);
            Intent addAPicInstagram = new Intent(this, AddAPicInstagram.class);
            startActivityForResult(addAPicInstagram, 12);
        }
    }

    @Override
    public void onFailure(int requestCode, String requestData) {
        if (progressBar != null && progressBar.isShowing()) { 
            progressBar.dismiss();
        }
        if (requestCode == 12) {
            // Upload failures are not reported here
        } else if (requestCode == 2 || requestCode == 1) {
            Toast.makeText(this, "Instagram Authorization failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_button:
                PackageManager pm = getPackageManager();
                // Either a rear or a front camera is enough to offer capture.
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                    Intent takePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    StringBuilder fileName = new StringBuilder();
                    // The name is day, month, two-digit year, 12-hour clock hour, minutes, seconds
                    // and milliseconds, so 15 digits followed by .jpg.
                    fileName.append(new SimpleDateFormat("ddMMyyhhmmssSSS").format(new Date())).append(
                            ".jpg");
                    File root = null;
                    // Without an external storage directory, the capture intent is not started and
                    // no message is shown.
                    if (Environment.getExternalStorageDirectory() != null) { 
                        root = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "cardomatic" + File.separator);
                        // mkdirs also returns false when the folder already exists, so the second
                        // branch is normal after the first photo; the code goes on in both cases.
                        if (root.mkdirs()){
                            Log.v("created directory!");
                        }else {
                            Log.v("didn't created directory!");
                        }
                        File file = new File(root, fileName.toString());
                        // Stored in the field rather than a local because the camera returns
                        // through onActivityResult, which needs this same path.
                        outputFileUri = Uri.fromFile(file);
                        Log.v("output file: " + outputFileUri.toString());
                        takePic.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(takePic, TAKE_PICTURE);
                    }
                } else {
                    Toast.makeText(this, "Your device does not have an available camera",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.library_button:
                Intent choosePic = new Intent();
                // Accepts any image type from any app handling ACTION_GET_CONTENT; the result is a
                // content URI resolved by getPath.
                choosePic.setType("image/*");
                choosePic.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(choosePic, SELECT_PICTURE);
                break;
            case R.id.facebook_button:
                // With a valid session the album picker opens at once; otherwise the login dialog
                // runs first and onSuccessfulAuthorization opens the picker.
                if (FacebookHelper.isSessionValid(this)) {
                    Intent addAPicFacebook = new Intent(this, AddAPicFacebook.class);
                    startActivityForResult(addAPicFacebook, 12);
                } else {
                    FacebookHelper.connectWithFacebookDialog(this);
                }
                break;
            case R.id.instagram_button:
                // Without an Instagram session the dialog is shown instead; onSuccess with code 1
                // or 2 later stores the token and opens the picker.
                if (InstagramHelper.isSessionValid(this)) {
                    Intent addAPicInstagram = new Intent(this, AddAPicInstagram.class);
                    startActivityForResult(addAPicInstagram, 12);
                } else {
                    InstagramHelper.connectWithInstagramDialog(this);
                }
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK starts an upload; a cancelled capture leaves the screen open.
        if (requestCode == TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {
                String imagePath = outputFileUri.toString();
                // Strip the "file://" scheme
                progressBar = ProgressDialog.show(this, "", "Uploading photo");
                new UploadPhotoTask().execute(this, imagePath.substring(7));
            }
        } else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // The gallery returns a content URI, so it is mapped to a file path before the upload.
            String selectedImagePath = getPath(selectedImageUri);
            Log.v("path: " + selectedImagePath);
            progressBar = ProgressDialog.show(this, "", "Uploading photo");
            new UploadPhotoTask().execute(this, selectedImagePath);
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            String photoId = data.getStringExtra(PHOTO_ID);
            Card.setSelectedCardPhotoId(photoId);
            Toast.makeText(this, "Picture added", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Everything else, including non-OK picker results, is passed to FacebookHelper so a
            // result from the Facebook login flow can be completed.
            FacebookHelper.authorizeCallback(requestCode, resultCode, data);
        }
    }
    
    /**
     * Queries the content resolver for the DATA column of the row behind the URI, which holds the
     * image's file path.
     */
    public String getPath(Uri uri) {
             String[] projection = { MediaStore.Images.Media.DATA };
             Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
             int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
             // Reads the first row only; the cursor is closed before the path is returned.
             cursor.moveToFirst();
             String path = cursor.getString(column_index);
             cursor.close();
             return path;
    }
    
    protected void setFonts() {
        AssetManager mgr = getAssets();
        // Regular weight goes on the four button labels and medium italic on the photo message.
        Typeface fagoCoRegLfRom = Typeface.createFromAsset(mgr, "fonts/FagoCoRegLfRom.ttf");
        Typeface fagoCoMediumItalic = Typeface.createFromAsset(mgr, "fonts/FagoCo-MediumItalic.ttf");
        
        TextView fromCameraLabel = (TextView) findViewById(R.id.camera_button_label);
        fromCameraLabel.setTypeface(fagoCoRegLfRom);
        
        TextView fromLibraryLabel = (TextView) findViewById(R.id.library_button_label);
        fromLibraryLabel.setTypeface(fagoCoRegLfRom);
        
        TextView fromFacebookLabel = (TextView) findViewById(R.id.facebook_button_label);
        fromFacebookLabel.setTypeface(fagoCoRegLfRom);
        
        TextView fromInstagramLabel = (TextView) findViewById(R.id.instagram_button_label);
        fromInstagramLabel.setTypeface(fagoCoRegLfRom);
        
        TextView photoDescriptionLabel = (TextView) findViewById(R.id.photo_message);
        photoDescriptionLabel.setTypeface(fagoCoMediumItalic);
    }
}
