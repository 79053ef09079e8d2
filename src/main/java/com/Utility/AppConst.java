/*
 * Names the external storage folder where DBHelper looks for ringtone files.
 */
package com.Utility;

public class AppConst {

	public static final String FOLDER_NAME = "com.CartoonRingtones";
}
