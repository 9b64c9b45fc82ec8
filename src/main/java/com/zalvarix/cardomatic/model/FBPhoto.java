/*
 * Caches Facebook photos by id in a static map and keeps an ordered list of the ids in the album
 * being shown. A photo flagged hidden returns empty strings for its URLs and text, while its id
 * stays readable.
 */
package com.zalvarix.cardomatic.model;

import com.zalvarix.cardomatic.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FBPhoto {
	private String sourceUrl;
	private String thumbUrl;
	private String text;
	private String id;
	private boolean hidden = false;

	private static final String FULL_PHOTO = "source";
	private static final String THUMB = "picture";
	private static final String TEXT = "name";
	private static final String ID = "id";

	private static HashMap<String, FBPhoto> photos = new HashMap<String, FBPhoto>();
	/**
	 * Holds one album's ids at a time, and clearPhotosInAlbum empties it. insertPhoto adds ids
	 * without checking for ones already present.
	 */
	private static ArrayList<String> photosInAlbum = new ArrayList<String>();

	public FBPhoto(String sourceUrl, String thumbUrl, String text, String id) {
		this.sourceUrl = sourceUrl;
		this.thumbUrl = thumbUrl;
		this.text = text;
		this.id = id;
	}

	public String getSourceUrl() {
		// A hidden photo returns "" rather than null, so callers still get a string.
		return (hidden) ? "" : sourceUrl;
	}

	public String getThumbUrl() {
		return (hidden) ? "" : thumbUrl;
	}

	public String getText() {
		return (hidden) ? "" : text;
	}

	public String getId() {
		return id;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public static void clearPhotosInAlbum() {
		photosInAlbum.clear();
	}

	public static int getNumPhotos() {
		return photosInAlbum.size();
	}

	public static void insertPhoto(String id, int position) {
		// Position must lie within 0..size, and ids already at or after it shift right by one.
		photosInAlbum.add(position, id);
	}

	public static FBPhoto getPhotoFromPosition(int position) {
		// A position past the end gives null instead of throwing.
		return (photosInAlbum.size() > position) ? getPhoto(photosInAlbum.get(position)) : null;
	}

	public static FBPhoto addPhotoFromJSON(JSONObject json) {
		try {
			// The name field is optional and defaults to "". Source, picture and id are required,
			// and if any is missing the error is logged and null is returned.
			String text = (json.has(FBPhoto.TEXT)) ? json.getString(FBPhoto.TEXT) : "";
			return addPhoto(json.getString(FBPhoto.FULL_PHOTO), json.getString(FBPhoto.THUMB), text, json.getString(FBPhoto.ID));
		} catch (JSONException e) {
			Log.e("JSON Error in adding FBPhoto from JSON: " + json.toString(), e);
		}
		return null;
	}

	public static FBPhoto addPhoto(String sourceUrl, String thumbUrl, String text, String id) {
		FBPhoto result;
		// The first entry for an id wins. Later data for that id is ignored, and the stored photo
		// keeps its hidden flag.
		if (photos.containsKey(id)) {
			result = photos.get(id);
		} else {
			result = new FBPhoto(sourceUrl, thumbUrl, text, id);
			photos.put(id, result);
		}
		return result;
	}

	public static FBPhoto getPhoto(String id) {
		return (photos.containsKey(id)) ? photos.get(id) : null;
	}
}
