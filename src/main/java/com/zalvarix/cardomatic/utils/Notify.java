package com.zalvarix.cardomatic.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Callback of the tasks and helpers: each reports its outcome with its request code.
 */
public interface Notify {
	Activity getActivity();

	Context getContext();

	void onSuccess(int requestCode, String requestData);

	void onFailure(int requestCode, String requestData);
}
