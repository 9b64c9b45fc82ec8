/*
 * Caches Facebook albums by id in a static map and keeps a separate ordered list of ids for
 * display. A lookup by position goes through the list first and then the map. The cover photo is
 * resolved only when asked for, through FBPhoto's cache.
 */
package com.zalvarix.cardomatic.model;

import com.zalvarix.cardomatic.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FBAlbum {
	private String coverPhotoId;
	private String title;
	private String id;

	public static final String COVERPHOTO = "cover_photo";
	public static final String TITLE = "name";
	public static final String ID = "id";

	private static HashMap<String, FBAlbum> albums = new HashMap<String, FBAlbum>();
	private static ArrayList<String> albumOrder = new ArrayList<String>();

	public FBAlbum(String coverPhotoId, String title, String id) {
		this.coverPhotoId = coverPhotoId;
		this.title = title;
		this.id = id;
	}

	public String getCoverPhotoId() {
		return coverPhotoId;
	}

	public FBPhoto getCoverPhoto() {
		// Gives null until the cover photo has been added to FBPhoto's cache.
		return FBPhoto.getPhoto(coverPhotoId);
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public static int getNumAlbums() {
		return albumOrder.size();
	}

	/**
	 * Position must lie within 0..size. An id already in the order moves to the position, so a
	 * reloaded album shows once.
	 */
	public static void insertAlbum(String id, int position) {
		albumOrder.remove(id);
		albumOrder.add(position, id);
	}

	public static FBAlbum getAlbumFromPosition(int position) {
		// A position past the end gives null instead of throwing.
		return (albumOrder.size() > position) ? getAlbum(albumOrder.get(position)) : null;
	}

	public static FBAlbum addAlbumFromJSON(JSONObject json) {
		try {
			// A missing cover_photo becomes an empty string. A missing name or id is logged and
			// null is returned.
			return addAlbum((json.has(COVERPHOTO)) ? json.getString(COVERPHOTO) : "", json.getString(TITLE), json.getString(ID));
		} catch (JSONException e) {
			Log.e("JSON Error in adding FBAlbum from JSON: " + json.toString(), e);
		}
		return null;
	}

	public static FBAlbum addAlbum(String coverPhotoId, String title, String id) {
		FBAlbum result;
		// An existing id returns the stored album as it is, and the new cover and title are
		// ignored.
		if (albums.containsKey(id)) {
			result = albums.get(id);
		} else {
			result = new FBAlbum(coverPhotoId, title, id);
			albums.put(id, result);
		}
		return result;
	}

	public static FBAlbum getAlbum(String id) {
		return (albums.containsKey(id)) ? albums.get(id) : null;
	}
}
