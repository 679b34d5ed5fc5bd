/*
 * Reads a broadcast or a timeline item once into final fields. The time getters of the sources are
 * called in the constructors, so a ParseException is thrown when this object is built, and later
 * reads return the stored Dates without parsing again.
 */
package de.meldalio.epg.frontend;

import de.meldalio.epg.backend.model.Broadcast;
import de.meldalio.epg.backend.model.TimelineItem;
import de.meldalio.epg.frontend.model.abstracts.ContentId;

import java.text.ParseException;
import java.util.Date;

/**
 * The fields of a broadcast or of a timeline item that BackendToFrontendModelConverter turns into
 * EPG data. Both give the same content id for the same broadcast, so watchlist and recording
 * lookups find either.
 */
public class ConverterParameterEpgData
{
	private final ContentId contentId;
	private final String channelId;
	private final String title;
	private final String category;
	private final String imageUrl;
	private final String rateableId;
	private final float communityRating;
	private final Date startTime;
	private final Date endTime;

	public ConverterParameterEpgData(Broadcast broadcast) throws ParseException
	{
		// A broadcast already carries its qualified id, such as "epg:123", which is passed on as
		// one string.
		this.contentId = new ContentId(broadcast.getId().toString());
		this.channelId = broadcast.getChannelId();
		this.title = broadcast.getTitle();
		this.category = broadcast.getCategory();
		this.imageUrl = broadcast.getImageUrl();
		this.rateableId = broadcast.getRateableId();
		// Kept as sent; the source models hold -1 when the rating is absent.
		this.communityRating = broadcast.getCommunityRating();
		this.startTime = broadcast.getStartTime();
		this.endTime = broadcast.getEndTime();
	}

	public ConverterParameterEpgData(TimelineItem timelineItem, String channelId) throws ParseException
	{
		// A timeline item has only the short id, so the broadcast qualifier is added in front of
		// it.
		this.contentId = new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeBroadcast, timelineItem.getId());
		// Timeline items carry no channel id, so the caller passes the channel whose timeline is
		// read.
		this.channelId = channelId;
		this.title = timelineItem.getTitle();
		this.category = timelineItem.getCategory();
		this.imageUrl = timelineItem.getImageUrl();
		this.rateableId = timelineItem.getRateableId();
		this.communityRating = timelineItem.getCommunityRating();
		this.startTime = timelineItem.getStartTime();
		this.endTime = timelineItem.getEndTime();
	}

	public ContentId getContentId()
	{
		return contentId;
	}

	public String getChannelId()
	{
		return channelId;
	}

	public String getTitle()
	{
		return title;
	}

	public String getCategory()
	{
		return category;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getRateableId()
	{
		return rateableId;
	}

	/**
	 * -1 means no rating.
	 */
	public float getCommunityRating()
	{
		return communityRating;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}
}
