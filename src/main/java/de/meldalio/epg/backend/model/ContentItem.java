/*
 * Gson model of one content entry with its id, a rateable id, a title and a community rating.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class ContentItem {


	@SerializedName("id")
	private ContentId id;
	@SerializedName("ratableId")
	private String rateableId;
	/**
	 * Starts at -1, so an item whose JSON has no communityRating keeps -1; Gson uses the implicit
	 * no-argument constructor, which runs this initializer.
	 */
	@SerializedName("communityRating")
	private float communityRating = -1;
	/**
	 * Default title kept when the JSON lacks a title key.
	 */
	@SerializedName("title")
	private String  title = "unbekannt";
	
	public String getRateableId() {
		return rateableId;
	}

	public void setRateableId(String rateableId) {
		this.rateableId = rateableId;
	}

	public void setCommunityRating(int communityRating) {
		this.communityRating = communityRating;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public ContentId getId() {
		return id;
	}
	
	public void setId(ContentId contentId) {
		this.id = contentId;
	}

	public float getCommunityRating() {
		return communityRating;
	}

}
