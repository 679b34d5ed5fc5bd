/*
 * Gson model of a broadcast. Each field is read from the JSON key in its annotation and exposed
 * only through a getter. Id, title and rating come from the inherited ContentItem, and
 * ConverterParameterEpgData reads those together with the fields here. Times stay strings until a
 * getter parses them, so a bad time fails only when it is read.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import de.meldalio.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * A broadcast on a channel, as content of type ContentId.ContentTypeBroadcast.
 */
public class Broadcast extends ContentItem {

	/**
	 * Only the series id of the nested episode object is read.
	 */
	public static class EpisodeInfo {
		@SerializedName("seriesId")
		private String seriesId;

		public String getSeriesId() {
			return seriesId;
		}
	}

	/**
	 * Nested parental control object; pinRequired is false when the JSON omits it.
	 */
	public static class ParentalControl {
		@SerializedName("name")
		private String name;

		@SerializedName("pinRequired")
		private boolean pinRequired;

		public String getName() {
			return name;
		}

		public boolean isPinRequired() {
			return pinRequired;
		}
	}

	@SerializedName("channelId")
	private String channelId;

	@SerializedName("subtitle")
	private String subtitle;

	/**
	 * Times are kept as sent, e.g. 2015-03-01T20:15:00+0100, and parsed by the getters.
	 */
	@SerializedName("startTime")
	private String startTime;

	@SerializedName("endTime")
	private String endTime;

	@SerializedName("category")
	private String category;

	@SerializedName("description")
	private String description;

	@SerializedName("imageUrl")
	private String imageUrl;

	/**
	 * A list of year strings, not a single year; null when the key is missing.
	 */
	@SerializedName("years")
	private List<String> years;

	@SerializedName("episodeInfo")
	private EpisodeInfo episodeInfo;

	@SerializedName("parentalControl")
	private ParentalControl parentalControl;

	public String getChannelId() {
		return channelId;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Null when the broadcast has no start time.
	 */
	public Date getStartTime() throws ParseException {
		// Parsed again on every call, not cached; the Z in the pattern takes offsets such as
		// +0100.
		return startTime == null ? null : DateUtils.stringToDateTime(startTime, "yyyy-MM-dd'T'HH:mm:ssZ").getTime();
	}

	public Date getEndTime() throws ParseException {
		// Same pattern and null rule as the start time.
		return endTime == null ? null : DateUtils.stringToDateTime(endTime, "yyyy-MM-dd'T'HH:mm:ssZ").getTime();
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public List<String> getYears() {
		return years;
	}

	public EpisodeInfo getEpisodeInfo() {
		return episodeInfo;
	}

	public ParentalControl getParentalControl() {
		return parentalControl;
	}
}
