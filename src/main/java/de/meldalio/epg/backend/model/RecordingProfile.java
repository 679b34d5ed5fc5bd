/*
 * Gson model of recording settings: a padding value read from the JSON key pad and a keepUntil
 * string.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class RecordingProfile {

	@SerializedName("pad")
	private int hardEndPad;
	@SerializedName("keepUntil")
	private String keepUntil;

	/**
	 * Values keepUntil is expected to take, compared as strings since the field is not an enum.
	 */
	public static String KeepUntilSpaceNeeded = "spaceNeeded";
	public static String KeepUntilForever = "forever";

	public int getHardEndPad() {
		return hardEndPad;
	}

	public void setHardEndPad(int hardEndPad) {
		this.hardEndPad = hardEndPad;
	}
	
	public String getKeepUntil() {
		return keepUntil;
	}

	public void setKeepUntil(String keepUntil) {
		this.keepUntil = keepUntil;
	}
}
