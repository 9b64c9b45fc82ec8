/*
 * Builds a tree of card categories from nested JSON and keeps every category in one static map
 * keyed by id. Parsing first caches each category while recursing into its subcategories. A second
 * pass then adds each child's id to its parent's list, so the map must be full before linking.
 * Static flags record whether a load is in progress or finished, and callers set them through
 * categoriesLoading, categoriesLoaded and categoriesNotLoaded.
 */
package com.zalvarix.cardomatic.model;

import android.text.TextUtils;

import com.zalvarix.cardomatic.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	private static String ID = "id";
	private static String PARENT_ID = "parentId";
	private static String BANNER_URL = "bannerURL";
	private static String TITLE = "title";
	private static String SUBCATEGORIES = "subcategories";
	/**
	 * Parent id that the three-argument constructor gives to top-level categories.
	 */
	private static int NO_PARENT = -1;

	private int id;
	private int parentCategoryId;
	private String bannerURL;
	private String title;
	/**
	 * Ids of direct children. Only processChildrenCategories fills this list.
	 */
	private ArrayList<Integer> childrenCategories = new ArrayList<Integer>();

	private static boolean categoriesLoading = false;
	private static boolean categoriesLoaded = false;
	private static HashMap<Integer, Category> categories = new HashMap<Integer, Category>();

	public Category(int id, int parentId, String url, String title) {
		this.id = id;
		parentCategoryId = parentId;
		bannerURL = url;
		this.title = title;
	}

	public Category(int id, String url, String title) {
		this.id = id;
		parentCategoryId = NO_PARENT;
		bannerURL = url;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public int getParentCategoryId() {
		return parentCategoryId;
	}

	public String getBannerURL() {
		return bannerURL;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Integer> getChildrenCategories() {
		return childrenCategories;
	}

	public boolean hasSubcategories() {
		return (childrenCategories.size() == 0) ? false : true;
	}

	public static int getNumCategories() {
		return categories.size();
	}

	private static void cacheCategory(Category category) {
		// A repeated id replaces the earlier category object in the map.
		categories.put(category.id, category);
	}

	private static void processChildrenCategories() {
		Set<Integer> categoryKeys = categories.keySet();
		for (Integer categoryId: categoryKeys) {
			Category c = categories.get(categoryId);
			// Looks the parent up in the map. That works here because linking runs only after all
			// parsing is done.
			if (c.parentCategoryId != NO_PARENT) {
				Category parent = categories.get(c.parentCategoryId);
				parent.childrenCategories.add(c.id);
			}
		}
	}

	private static void populateCategoriesFromJSONRecur(JSONArray json) {
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject categoryObject = json.getJSONObject(i);
				Category c = new Category(categoryObject.getInt(ID), categoryObject.getInt(PARENT_ID), categoryObject.getString(BANNER_URL), categoryObject.getString(TITLE));
				cacheCategory(c);
				// The subcategories value is read as a string first, and only a non-empty value is
				// parsed as an array and walked. A JSONException ends the current array, but
				// categories cached before it stay in the map.
				if (!TextUtils.isEmpty(categoryObject.getString(SUBCATEGORIES))) {
					populateCategoriesFromJSONRecur(categoryObject.getJSONArray(SUBCATEGORIES));
				}
			}
		} catch (JSONException e) {
			Log.e("Error in parsing CardData", e);
		}
	}

	public static void populateCategoriesFromJSON(JSONArray json) {
		populateCategoriesFromJSONRecur(json);
		// Must follow the recursive parse so that every parent is already cached when its children
		// are linked.
		processChildrenCategories();
	}

	public static Category getCategoryById(int id) {
		return categories.get(id);
	}

	public static void categoriesLoading() {
		categoriesLoading = true;
	}

	public static void categoriesLoaded() {
		categoriesLoading = false;
		categoriesLoaded = true;
	}

	public static void categoriesNotLoaded() {
		categoriesLoading = false;
		categoriesLoaded = false;
	}

	public static boolean areCategoriesLoading() {
		return categoriesLoading;
	}

	public static boolean areCategoriesLoaded() {
		return categoriesLoaded;
	}
}
