/*
 * Builds each endpoint address by appending a fixed path, and for some a query value, to root().
 * The default root ends in a slash, so a replacing base must end in one too for the paths to join.
 * getImageLoaderInstance sets up the shared Universal Image Loader singleton with its default
 * configuration.
 */
package com.zalvarix.cardomatic.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The website's API URLs. The system property cardomatic.api replaces the base and is read each
 * time a URL is built.
 */
public class API {
	public static final String API_ROOT = "http://greetings.example/api/";

	private static String root() {
		// With the property unset, getCardsURL(3) gives API_ROOT followed by "cards?category=3".
		return System.getProperty("cardomatic.api", API_ROOT);
	}

	public static String getCategoriesURL() {
		return root() + "categories";
	}

	public static String getCardsURL(int category) {
		return root() + "cards?category=" + category;
	}

	public static String getWebsiteLoginURL() {
		return root() + "login";
	}

	public static String getRegisterOnWebsiteURL() {
		return root() + "register";
	}

	public static String getInitializeCartURL() {
		return root() + "cart";
	}

	public static String getInitializePayPalURL() {
		return root() + "paypal/start";
	}

	public static String getCompleteOrderURL() {
		return root() + "paypal/complete";
	}

	public static String getSentCardsURL(int customerId) {
		return root() + "sentcards?customerId=" + customerId;
	}

	public static String getUploadPhotoURL() {
		return root() + "photos";
	}

	public static String getUploadPhotoByURLURL() {
		return root() + "photos/url";
	}

	/**
	 * The one image loader of the app, initialised on first use.
	 */
	public static ImageLoader getImageLoaderInstance(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Init runs only while the singleton is not yet set up; the configuration gets the
		// application context rather than the caller's.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return imageLoader;
	}
}
