package com.zalvarix.cardomatic.utils;

/**
 * What a screen hears from FacebookHelper. Request replies may arrive off the main thread.
 */
public interface FacebookInterface {
	void onSuccessfulAuthorization();

	void onSuccessfulLogout();

	void onSuccessfulRequest(String graphPath, int requestCode, String response);
}
