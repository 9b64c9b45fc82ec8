package com.zalvarix.cardomatic.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvarix.cardomatic.R;

/**
 * Login dialog of FacebookHelper and InstagramHelper: the oauth_browser WebView at the service's
 * authorization page. Loading the redirect URI closes it and hands that URI to the listener;
 * closing it any other way calls onCancel.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OAuthDialog extends Dialog {

	public interface Listener {
		void onRedirect(Uri redirect);

		void onCancel();
	}

	private final String url;
	private final String redirectUri;
	private final Listener listener;
	private boolean redirected = false;

	public OAuthDialog(Activity activity, String url, String redirectUri, Listener listener) {
		super(activity);
		this.url = url;
		this.redirectUri = redirectUri;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_browser);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!redirected) {
					listener.onCancel();
				}
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				if (newUrl.startsWith(redirectUri)) {
					redirected = true;
					dismiss();
					listener.onRedirect(Uri.parse(newUrl));
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(url);
	}
}
