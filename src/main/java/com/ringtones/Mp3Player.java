package com.ringtones;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer that the whole app shares.
 */
public class Mp3Player {

	private static MediaPlayer mediaPlayer;

	/**
	 * Made on the first call and the same one returned after; nothing here releases it.
	 */
	public static MediaPlayer getInstance() {
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
		return mediaPlayer;
	}
}
