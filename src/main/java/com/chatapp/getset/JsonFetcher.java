/*
 * Blocking HTTP GET helpers. readUrl returns the response body with line breaks dropped, and
 * readInBackground runs it on an AsyncTask when only the request's side effect matters.
 */
package com.chatapp.getset;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonFetcher {

	/**
	 * HTTP GET of the url; returns the body, or "" when the request fails
	 */
	public static String readUrl(String url) {
		StringBuilder builder = new StringBuilder();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without separators, so a multi-line body comes back as one
				// line; JSON parsing is unaffected.
				builder.append(line);
			}
			reader.close();
		} catch (Exception e) {
			Log.e("JsonFetcher", "Failed to read " + url, e);
		}
		// If the read fails partway, the lines read so far are returned rather than an empty
		// string.
		return builder.toString();
	}

	/**
	 * readUrl off the UI thread, for a request whose reply is not used
	 */
	public static void readInBackground(final String url) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				readUrl(url);
				return null;
			}
		}.execute();
	}
}
