/*
 * Gson model of a video store movie. Every field is copied straight from its JSON key and is
 * exposed read-only.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * A video store movie, as content of type ContentId.ContentTypeDmmMovie.
 */
public class DmmMovie extends ContentItem {

	@SerializedName("description")
	private String description;

	/**
	 * In minutes.
	 */
	@SerializedName("duration")
	private int duration;

	@SerializedName("genre")
	private String genre;

	/**
	 * The age rating as text, e.g. "FSK 12".
	 */
	@SerializedName("parentalControl")
	private String parentalControl;

	@SerializedName("posterUrl")
	private String posterUrl;

	/**
	 * The price stays text exactly as sent, not a number.
	 */
	@SerializedName("price")
	private String price;

	@SerializedName("serialTitle")
	private String serialTitle;

	/**
	 * A single year as text, unlike the year list of a broadcast.
	 */
	@SerializedName("year")
	private String year;

	public String getDescription() {
		return description;
	}

	/**
	 * 0 when the JSON has no duration.
	 */
	public int getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}

	public String getParentalControl() {
		return parentalControl;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public String getPrice() {
		return price;
	}

	public String getSerialTitle() {
		return serialTitle;
	}

	public String getYear() {
		return year;
	}
}
