package com.zalvarix.cardomatic.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class REST {

	/**
	 * Passes POST parameters using HttpClient
	 */
	public static JSONObject getJSONObjectFromPost(URL url, List<NameValuePair> nameValuePairs) throws JSONException {
		JSONObject rtnJSON = null;
		String JSONString = postData(url, nameValuePairs);
		if (JSONString != null) {
			rtnJSON = new JSONObject(JSONString);
		}
		return rtnJSON;
	}
	
	public static JSONObject getJSONObject(URL url) throws JSONException {
		return getJSONObject(url, null, null);
	}
	
	public static JSONObject getJSONObject(URL url, String body) throws JSONException {
		return getJSONObject(url, body, null);
	}
	
	/**
	 * Error-status bodies come back from getData like normal ones, so this may parse a server
	 * error document.
	 */
	public static JSONObject getJSONObject(URL url, String body, String auth) throws JSONException {
		JSONObject rtnJSON = null;
		String JSONString = getData(url, body, auth);
		if (JSONString != null) {
			rtnJSON = new JSONObject(JSONString);
		}
		return rtnJSON;
	}
	
	public static JSONArray getJSONArray(URL url) throws JSONException {
		return getJSONArray(url, null, null);
	}
	
	public static JSONArray getJSONArray(URL url, String body) throws JSONException {
		return getJSONArray(url, body, null);
	}
	
	/**
	 * Unlike getJSONObject, a body that is not a JSON array is logged and yields null instead of
	 * throwing.
	 */
	public static JSONArray getJSONArray(URL url, String body, String auth) throws JSONException {
		JSONArray rtnJSON = null;
		String JSONString = getData(url, body, auth);
		if (JSONString != null) {
			try {
				rtnJSON = new JSONArray(JSONString);
			} catch (JSONException e) {
				Log.e("JSONException", e);
			}
		}
		return rtnJSON;
	}
	
	/**
	 * Gets data from given URL and sends given body using a simple stream
	 * @param body - Text to send. Pass null for GET
	 * @param auth - Use the standard auth format, username:password
	 * @return String representation of returned data
	 */
	static String getData(URL url, String body, String auth) {
		String rtnString = null;
		HttpURLConnection urlConnection = null;
		try {
			// create connection object
			// Test if we are using Https
			if (url.getProtocol().equals("http")) {
				urlConnection = (HttpURLConnection) url.openConnection();
			} else if (url.getProtocol().equals("https")) {
				urlConnection = (HttpsURLConnection) url.openConnection();
			}
			// Timeouts are 20 s per read and 25 s to connect.
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(25000);
			urlConnection.setRequestMethod("GET");
			// enable input stream for reading
			urlConnection.setDoInput(true);
			if (auth != null) {
				String authString = Base64.encodeToString(auth.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
				urlConnection.setRequestProperty("Authorization", "Basic "+authString);
			}
			// set body if there is to be one
			if (body != null) {
				// Content-Length must be the UTF-8 byte count, not the character count. For
				// example, "é" is 1 char but 2 bytes.
				byte[] bytes = body.getBytes("UTF-8");
				urlConnection.setRequestProperty("Content-Length", String.valueOf(bytes.length));				
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				OutputStream os = urlConnection.getOutputStream();
				os.write(bytes);            
				os.close();
			} else {
				urlConnection.connect();
			}

			// Read in the response
			BufferedReader reader =
					new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 2048);

			StringBuilder sb = new StringBuilder();

			String line = null;
			// readLine drops line terminators, so a multi-line response is concatenated without
			// newlines.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			rtnString = sb.toString();
			Log.v("Payload: "+rtnString);
			Log.v("URL "+url.toString());
			reader.close();
		} catch (FileNotFoundException e) {
			// If we got a 404 or some such, read the error stream
			// Read in the response
			if (urlConnection != null && urlConnection.getErrorStream() != null) {
				try {
					BufferedReader reader =
							new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), "UTF-8"), 2048);

					StringBuilder sb = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}

					rtnString = sb.toString();
				} catch (IOException e1) {
					Log.e("IOException", e1);
				}
			}
		} catch (IOException e) {
			// If we got a 404 or some such, read the error stream
			// Read in the response
			if (urlConnection != null && urlConnection.getErrorStream() != null) {
				try {
					BufferedReader reader =
							new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), "UTF-8"), 2048);

					StringBuilder sb = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}

					rtnString = sb.toString();
				} catch (IOException e1) {
					Log.e("IOException", e1);
				}
			}
		} finally {
			// Runs on every path, including the error-stream reads above.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return rtnString;
	}

	/**
	 * Gets data from given URL and posts given nameValuePairs parameters body
	 * using HttpClient
	 * @return String representation of returned data
	 */
	public static String postData(URL url, List<NameValuePair> nameValuePairs) {
		String rtnString = null;
		HttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(url.toURI());
			if (nameValuePairs != null) {
				Log.v("Parameters: "+nameValuePairs.toString());
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				// Read in the response
				BufferedReader reader =
						new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 2048);

				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				rtnString = sb.toString();
				Log.v("Payload: "+rtnString);
				Log.v("URL "+url.toString());
			}
		} catch (IOException e) {
			Log.e("IOException", e);
		} catch (URISyntaxException e) {
			Log.e("URISyntaxException", e);
		}
		return rtnString;
	}
}
