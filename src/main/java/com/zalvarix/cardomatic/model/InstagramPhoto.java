/*
 * Keeps Instagram photos in a static cache keyed by photo id, alongside a separate ordered list of
 * ids for the album being shown. addPhotoFromJSON reads the two image URLs, the caption and the id
 * from a media JSON object and hands them to addPhoto, which returns the cached instance when the
 * id is already known. insertPhoto places ids at positions, and getPhotoFromPosition resolves a
 * position back through the cache. Clearing the album empties only the id list, so cached photos
 * can still be looked up by id.
 */
package com.zalvarix.cardomatic.model;

import com.zalvarix.cardomatic.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramPhoto {
    private String id;
    private String sourceUrl;
    private String thumbUrl;
    private String text;
    
    private static final String IMAGES = "images";
    private static final String FULL_PHOTO = "standard_resolution";
    private static final String THUMB = "thumbnail";
    private static final String PHOTO_URL = "url";
    private static final String CAPTION = "caption";
    private static final String TEXT = "text";
    private static final String ID = "id";
    
    /**
     * Shared by every caller; entries are added here but never removed.
     */
    private static HashMap<String, InstagramPhoto> photos = new HashMap<String, InstagramPhoto>();
    
    /**
     * Ordered photo ids, where list index is the album position.
     */
    private static ArrayList<String> usersPhotos = new ArrayList<String>();

    public InstagramPhoto(String sourceUrl, String thumbUrl, String text, String id) {
        this.sourceUrl = sourceUrl;
        this.thumbUrl = thumbUrl;
        this.text = text;
        this.id = id;
    }
    
    public String getSourceUrl() {
        return sourceUrl;
    }
    
    public String getThumbUrl() {
        return thumbUrl;
    }
    
    public String getText() {
        return text;
    }
    
    public String getId() {
        return id;
    }
    
    public static void clearPhotosInAlbum() {
        usersPhotos.clear();
    }
    
    public static int getNumPhotos() {
        return usersPhotos.size();
    }
    
    public static void insertPhoto(String photoId, int position) {
        // ArrayList.add(index) shifts later ids up by one and throws IndexOutOfBoundsException
        // when position is greater than the current size, so positions are filled from 0 upward,
        // e.g. inserting at 0, 1, 2 in turn.
        usersPhotos.add(position, photoId);
    }
    
    public static InstagramPhoto getPhotoFromPosition(int position) {
        // Positions at or past the list size give null instead of throwing; an id missing from the
        // cache also yields null through getPhoto.
        return (usersPhotos.size() > position ? getPhoto(usersPhotos.get(position)) : null);
    }
    
    public static InstagramPhoto addPhotoFromJSON(JSONObject instagramPhoto) {
        try {
            // isNull is true both for an absent caption key and for a JSON null, and either case
            // gives empty text.
            String captionText = (instagramPhoto.isNull(CAPTION) ? "" : instagramPhoto.getJSONObject(CAPTION).getString(TEXT));
            
            JSONObject images = instagramPhoto.getJSONObject(IMAGES);
            // A missing images, resolution, url or id key throws JSONException, which is caught
            // below, so nothing is cached and null is returned.
            return addPhoto(
                    images.getJSONObject(FULL_PHOTO).getString(PHOTO_URL),
                    images.getJSONObject(THUMB).getString(PHOTO_URL), 
                    captionText, 
                    instagramPhoto.getString(ID));
            
        } catch (JSONException e) {
            Log.e("JSON Error in adding InstagramPhoto from JSON: " + instagramPhoto.toString(), e);
        }
        
        return null;
    }
    
    public static InstagramPhoto addPhoto(String sourceUrl, String thumbUrl, String text, String id) {
        InstagramPhoto newPhoto;
        // The first instance stored for an id wins: a later call with the same id but different
        // URLs or text returns the earlier photo unchanged.
        if (photos.containsKey(id)) {
            newPhoto = photos.get(id);
        } else {
            newPhoto = new InstagramPhoto(sourceUrl, thumbUrl, text, id);
            photos.put(id, newPhoto);
        }
        
        return newPhoto;
    }

    public static InstagramPhoto getPhoto(String id) {
        if (photos.containsKey(id))
            return photos.get(id);
        else
            return null;
    }
}
