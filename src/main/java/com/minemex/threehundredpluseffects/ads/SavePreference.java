/*
 * Stores one boolean in the app-private "settings" preferences file. It reads true until something
 * saves false.
 */
package com.minemex.threehundredpluseffects.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the app may still ask the user to rate it.
 */
public class SavePreference {

	private static final String RATING_REQUEST = "rating_request";

	private final SharedPreferences preferences;

	public SavePreference(Context context) {
		preferences = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
	}

	public boolean getRatingRequest() {
		// Defaults to true, so a fresh install may be asked.
		return preferences.getBoolean(RATING_REQUEST, true);
	}

	public void SaveRatingRequest(boolean request) {
		// apply writes to disk in the background, but the in-memory value changes at once, so a
		// following getRatingRequest sees it.
		preferences.edit().putBoolean(RATING_REQUEST, request).apply();
	}
}
