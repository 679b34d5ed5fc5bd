/*
 * Recording settings: an integer end padding, and a keep-until value kept as raw text with no
 * parsing or checks.
 */
package de.meldalio.epg.frontend.model.abstracts;

public class RecordingProfileAbstract {
	
	private int hardEndPad;
	private String keepUntil;
	
	public int getHardEndPad() {
		return hardEndPad;
	}
	
	public String getKeepUntil() {
		return keepUntil;
	}
	
	public void setHardEndPad(int hardEndPad) {
		this.hardEndPad = hardEndPad;
	}
	public void setKeepUntil(String keepUntil) {
		this.keepUntil = keepUntil;
	}
}
