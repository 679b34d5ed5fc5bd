/*
 * Gson model of one channel from the backend: id, display name, two logo strings for dark and
 * light backgrounds, tags, and whether it can be recorded, each mapped from the JSON key named in
 * its @SerializedName.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Channel {

	/**
	 * The id is the key ChannelList indexes channels by.
	 */
	@SerializedName("id")
	private String Id;
	@SerializedName("name")
	private String Name;
	@SerializedName("logoDarkBG")
	private String logoDarkBG;
	@SerializedName("logoLightBG")
	private String logoLightBG;
	@SerializedName("tags")
	private List<ChannelTag> tags;
	/**
	 * Left false by Gson when the JSON has no recordable key.
	 */
	@SerializedName("recordable")
	private boolean recordable;

	public List<ChannelTag> getTags() {
		return this.tags;
	}

	public String getLogoDarkBG() {
		return logoDarkBG;
	}

	public void setLogoDarkBG(String logoDarkBG) {
		this.logoDarkBG = logoDarkBG;
	}

	public String getLogoLightBG() {
		return logoLightBG;
	}

	public void setLogoLightBG(String logoLightBG) {
		this.logoLightBG = logoLightBG;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public boolean isRecordable() {
		return recordable;
	}

	public void setRecordable(boolean recordable) {
		this.recordable = recordable;
	}
}
