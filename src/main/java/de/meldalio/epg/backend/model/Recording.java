/*
 * Gson model of the fields that single and series recordings share, read-only through getters. The
 * static state strings are meant for comparison with state values from the server.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base of single and series recordings. The states are those of RecordingStateResult and of the
 * recordings' state filter.
 */
public class Recording {

	public static String RecordingStateScheduled = "scheduled";
	public static String RecordingStateConflicted = "conflicted";
	public static String RecordingStateCompleted = "completed";

	@SerializedName("id")
	private String id;

	/**
	 * The broadcast this recording belongs to, as the server sends it.
	 */
	@SerializedName("broadcastId")
	private String broadcastId;

	@SerializedName("channelId")
	private String channelId;

	@SerializedName("title")
	private String title;

	@SerializedName("category")
	private String category;

	@SerializedName("genre")
	private String genre;

	/**
	 * Nested profile object; null when the JSON omits it.
	 */
	@SerializedName("profile")
	private RecordingProfile profile;

	public String getId() {
		return id;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory() {
		return category;
	}

	public String getGenre() {
		return genre;
	}

	public RecordingProfile getProfile() {
		return profile;
	}
}
