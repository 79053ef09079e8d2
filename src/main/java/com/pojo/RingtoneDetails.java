/*
 * A mutable bean with paired getters and setters and no checks. Every field starts at its Java
 * default (0, null or false) until a caller sets it, so a fresh object has null strings and both
 * flags false. Nothing here links the flags to a file or a player; callers keep them in step.
 */
package com.pojo;

/**
 * One ringtone of the catalogue, with whether its file is downloaded and whether it is playing.
 */
public class RingtoneDetails {

	private int id;
	private String category;
	private String ringtoneTitle;
	/**
	 * Kept as text, so no unit or format is imposed here.
	 */
	private String size;
	private String type;
	private String rawfileName;
	/**
	 * Stays false until set.
	 */
	private boolean downloaded;
	private boolean played;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRingtoneTitle() {
		return ringtoneTitle;
	}

	public void setRingtoneTitle(String ringtoneTitle) {
		this.ringtoneTitle = ringtoneTitle;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRawfileName() {
		return rawfileName;
	}

	public void setRawfileName(String rawfileName) {
		this.rawfileName = rawfileName;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}
}
