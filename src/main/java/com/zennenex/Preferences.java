package com.zennenex;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	public static final String SHARED_FREFERENCES = "RingtoneCollections";
	public static final String VERSION = "version";

	/**
	 * All values live in one private preferences file shared by every caller.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(SHARED_FREFERENCES,
				Context.MODE_PRIVATE);
	}

	/*
	 * Save version in preference for checking version everytime before
	 * downloading the list
	 */
	public static void saveVersion(Context context, String version) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(VERSION, version);
		// commit writes synchronously, so the saved version is in place before the caller
		// continues.
		editor.commit();
	}

	/*
	 * Get version from preference for checking version everytime before
	 * downloading the list
	 */
	public static String getVersion(Context context) {
		// The default "0" makes the first check differ from any nonzero remote version, which
		// forces the initial list download.
		return getPrefs(context).getString(VERSION, "0");
	}
	
}
