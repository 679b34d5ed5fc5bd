/*
 * Gson model pairing a rateable id with its ratings, which RatingList keys by rating type.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class ContentRating {

	@SerializedName("ratableId")
	private String rateableId;
	
	@SerializedName("ratings")
	private RatingList ratings;

	public String getRateableId() {
		return this.rateableId;
	}
	
	public RatingList getRatings() {
		return this.ratings;
	}
	
}
