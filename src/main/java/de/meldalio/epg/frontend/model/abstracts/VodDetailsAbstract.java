/*
 * Extends the details record with one serial title string, stored and returned unchanged.
 */
package de.meldalio.epg.frontend.model.abstracts;

public class VodDetailsAbstract extends DetailsAbstract {
	
	private String serialTitle;
	
	public String getSerialTitle() {
		return serialTitle;
	}
	
	public void setSerialTitle(String serialTitle) {
		this.serialTitle = serialTitle;
	}
}
