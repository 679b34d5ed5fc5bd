/*
 * Gson model of one TV search hit, holding the broadcast, its channel's name and logo, and its
 * rating. Times stay strings until the getters parse them.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import de.meldalio.DateUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * A broadcast found by the TV search. The id is the broadcast's short id.
 */
public class SearchResultTv {

	@SerializedName("id")
	private String id;

	@SerializedName("title")
	private String title;

	@SerializedName("startTime")
	private String startTime;

	@SerializedName("endTime")
	private String endTime;

	@SerializedName("channelName")
	private String channelName;

	@SerializedName("channelLogo")
	private String channelLogo;

	@SerializedName("category")
	private String category;

	@SerializedName("imageUrl")
	private String imageUrl;

	/**
	 * The JSON key is spelled ratableId and the field rateableId; only the annotation name matters
	 * to Gson.
	 */
	@SerializedName("ratableId")
	private String rateableId;

	/**
	 * -1 remains when the JSON has no communityRating, because Gson keeps the field initializer
	 * for missing keys.
	 */
	@SerializedName("communityRating")
	private float communityRating = -1;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Date getStartTime() throws ParseException {
		// Null without a start time; otherwise parsed on each call with the same pattern as
		// Broadcast.
		return startTime == null ? null : DateUtils.stringToDateTime(startTime, "yyyy-MM-dd'T'HH:mm:ssZ").getTime();
	}

	public Date getEndTime() throws ParseException {
		return endTime == null ? null : DateUtils.stringToDateTime(endTime, "yyyy-MM-dd'T'HH:mm:ssZ").getTime();
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelLogo() {
		return channelLogo;
	}

	public String getCategory() {
		return category;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getRateableId() {
		return rateableId;
	}

	public float getCommunityRating() {
		return communityRating;
	}
}
