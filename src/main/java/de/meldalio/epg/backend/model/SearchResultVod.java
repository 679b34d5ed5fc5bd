/*
 * Gson model of one video search hit. VideoNavigationContentItem extends it, so keys added here
 * are read there too.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * A movie found by the video search. The id is the movie's short id.
 */
public class SearchResultVod {

	@SerializedName("id")
	private String id;

	@SerializedName("title")
	private String title;

	@SerializedName("genre")
	private String genre;

	@SerializedName("year")
	private String year;

	@SerializedName("parentalControl")
	private String parentalControl;

	/**
	 * Price and year stay text exactly as sent.
	 */
	@SerializedName("price")
	private String price;

	@SerializedName("imageUrl")
	private String imageUrl;

	/**
	 * JSON key ratableId, field rateableId.
	 */
	@SerializedName("ratableId")
	private String rateableId;

	@SerializedName("serialTitle")
	private String serialTitle;

	/**
	 * Stays -1 for a hit without a community rating.
	 */
	@SerializedName("communityRating")
	private float communityRating = -1;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getGenre() {
		return genre;
	}

	public String getYear() {
		return year;
	}

	public String getParentalControl() {
		return parentalControl;
	}

	public String getPrice() {
		return price;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getRateableId() {
		return rateableId;
	}

	public String getSerialTitle() {
		return serialTitle;
	}

	public float getCommunityRating() {
		return communityRating;
	}
}
