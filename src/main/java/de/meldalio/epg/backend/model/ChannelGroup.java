/*
 * Gson model of a named group that lists its channels by id only; the id list is null when the
 * JSON omits it.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelGroup {

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("channelIds")
	private List<String> channelIds;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<String> getChannelIds() {
		return channelIds;
	}
}
