/*
 * Static helpers: the extension after a file name's last dot, a one-button alert, and two network
 * checks that share one active-network lookup, the first needing only that a network exists, the
 * second also that it is connected.
 */
package com.Utility;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/**
	 * Gives the extension with its dot, "a.mp3" gives ".mp3"; an empty string when there is none.
	 */
	public static String getExt(String fileName) {
		// Because the last dot is used, "a.b.mp3" gives ".mp3"; a null name throws.
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot);
	}

	public static void showAlertOK(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		return getActiveNetwork(context) != null;
	}

	public static boolean isDataConnectionAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}
}
