/*
 * Holds the dialog texts for a permissions prompt in one shared instance, which Instance() creates
 * on first use.
 */
package com.Util;

public class Constants {

	private static Constants instance;

	public static Constants Instance() {
		if (instance == null)
			instance = new Constants();
		return instance;
	}

	public String OK = "GOTO SETTINGS";
	public String CANCEL = "Cancel";
	public String SETTING_ALERT = "Permissions Required";
	public String PERMISSION_MESSAGE = "This app needs permission to use this feature. You can grant them in app settings.";

}
