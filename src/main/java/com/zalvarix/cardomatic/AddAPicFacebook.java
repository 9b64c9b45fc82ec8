/*
 * Lists the Facebook user's albums in a grid and lets the user open one to pick a photo. onCreate
 * requests me/albums with code 1; each album in the reply is stored in FBAlbum by position, and
 * its cover is either a hidden placeholder or fetched with a code 3 request. Each finished album
 * calls albumLoaded, and once all are counted the grid is shown and refreshed. A tapped album
 * opens AddAPicFacebookPhotos, and its OK result is passed straight back to the caller.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.zalvarix.cardomatic.adapters.FBAlbumAdapter;
import com.zalvarix.cardomatic.model.FBAlbum;
import com.zalvarix.cardomatic.model.FBPhoto;
import com.zalvarix.cardomatic.utils.FacebookHelper;
import com.zalvarix.cardomatic.utils.FacebookInterface;
import com.zalvarix.cardomatic.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAPicFacebook extends Activity implements FacebookInterface, AdapterView.OnItemClickListener {
    
    /**
     * Request code for the photo picker; GALLERY is the ViewFlipper child index of the album grid.
     */
    private static final int SHOW_ALBUM_PICTURES = 0;
    private static final int GALLERY = 1;
    
    private ViewFlipper albumFlipper;
    private FBAlbumAdapter albumAdapter;
    /**
     * Number of albums in the latest reply and how many have finished; albumLoaded compares them
     * to decide when to show the grid.
     */
    private int albumCount = 0;
    private int albumsLoaded = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addapic_facebook);
        
        albumFlipper = (ViewFlipper) findViewById(R.id.album_grid);
        
        GridView albums = (GridView) findViewById(R.id.albums);
        albumAdapter = new FBAlbumAdapter(this);
        albums.setAdapter(albumAdapter);
        albums.setOnItemClickListener(this);
        
        FacebookHelper.asyncRequest("me/albums", 1, this);
    }
    
    @Override
    public void onSuccessfulAuthorization() {
        // After a fresh login the album request is repeated, so the same flow as in onCreate
        // continues.
        FacebookHelper.asyncRequest("me/albums", 1, this);
    }

    @Override
    public void onSuccessfulLogout() {
        // Do nothing
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        Intent displayPhotos = new Intent(this, AddAPicFacebookPhotos.class);
        // The position maps back to an album through the order recorded by FBAlbum.insertAlbum
        // when the album reply arrived.
        displayPhotos.putExtra(AddAPicFacebookPhotos.ALBUM_ID, FBAlbum.getAlbumFromPosition(position).getId());
        startActivityForResult(displayPhotos, SHOW_ALBUM_PICTURES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHOW_ALBUM_PICTURES && resultCode == RESULT_OK) {
            // The photo picker's intent is forwarded unchanged so its PHOTO_ID extra reaches
            // AddAPic.
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void albumLoaded() {
        Log.v("album count: " + albumCount + " albums loaded: " + albumsLoaded);
        // The log above shows the count before this increment. With 3 albums, the third call takes
        // albumsLoaded from 2 to 3, matches albumCount and shows the grid; the earlier calls do
        // nothing.
        albumsLoaded++;
        
        if (albumsLoaded == albumCount) {
            // Wrapped in runOnUiThread so the view changes run on the UI thread, whatever thread
            // delivered the response.
            runOnUiThread(new Runnable() {
                public void run() {
                    albumFlipper.setDisplayedChild(GALLERY);
                    albumAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    
    @Override
    public void onSuccessfulRequest(String graphPath, int requestCode, String response) {
        switch (requestCode) {
            case 1:
                try {
                    JSONObject dataResponse = new JSONObject(response);
                    if (dataResponse.has("data")) {
                        String fbData = dataResponse.getString("data");
                        JSONArray dataArray = new JSONArray(fbData);
                        albumCount = dataArray.length();
                        // Reset on every album reply so that a repeated request, such as after
                        // login, counts from zero again.
                        albumsLoaded = 0;
                        for (int j = 0; j < albumCount; j++) {
                            JSONObject album = (JSONObject) dataArray.get(j);
                            FBAlbum fbAlbum = FBAlbum.addAlbumFromJSON(album);
                            // Records position j so onItemClick can find this album.
                            FBAlbum.insertAlbum(fbAlbum.getId(), j);
                            if (TextUtils.isEmpty(fbAlbum.getCoverPhotoId())) {
                                // An album without a cover gets a hidden placeholder under the
                                // empty id and is counted at once, since no cover request will
                                // answer for it.
                                FBPhoto.addPhoto("", "", "no album cover", "");
                                FBPhoto.getPhoto("").setHidden(true);
                                albumLoaded();
                            } else {
                                // The cover photo id is used as the graph path, so the code 3
                                // reply can key its placeholder by graphPath.
                                FacebookHelper.asyncRequest(fbAlbum.getCoverPhotoId(), 3, this);
                            }
                        }
                    } else {
                        // do we need some retry logic for when Facebook errors?
                        Log.i(response);
                        // A reply without data is treated as a failed session: the login dialog is
                        // shown, and onSuccessfulAuthorization then repeats the request.
                        FacebookHelper.connectWithFacebookDialog(this);
                        break;
                    }
                } catch (JSONException jsonE) {
                    Log.e("JSONException in FB Album Request", jsonE);
                }
                break;
            case 3:
                try {
                    // A cover request answered with the text false still counts as loaded;
                    // otherwise albumsLoaded could not reach albumCount.
                    if (response.equals("false")) {
                        // No cover photo returned: add a hidden placeholder for this album
                        FBPhoto.addPhoto("", "", "no album cover", graphPath);
                        FBPhoto.getPhoto(graphPath).setHidden(true);
                        albumLoaded();
                        Log.v("request returned false");
                    } else {
                        JSONObject dataResponse = new JSONObject(response);
                        if (dataResponse.has("source")) {
                            // Only a reply that has a source field is stored as the cover photo.
                            FBPhoto.addPhotoFromJSON(dataResponse);
                            albumLoaded();
                        } else {
                            // do we need some retry logic for when Facebook errors?
                            Log.i(response);
                            FacebookHelper.connectWithFacebookDialog(this);
                            break;
                        }
                    }
                } catch (JSONException jsonE) {
                    Log.e("JSONException in FB Photo Request", jsonE);
                }
                break;
        }
    }
}
