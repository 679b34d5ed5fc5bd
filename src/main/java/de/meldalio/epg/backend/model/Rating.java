/*
 * Gson model of a rating's type; RatingTypeCommunity is the value for community ratings.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class Rating {

	public static String RatingTypeCommunity = "community";

	@SerializedName("type")
	private String type;

	public String getType() {
		return type;
	}
}
