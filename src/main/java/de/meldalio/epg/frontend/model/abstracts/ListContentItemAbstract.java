/*
 * Base for items shown in content lists, such as EpgDataAbstract and RecommendationItemAbstract.
 * It holds the item's ContentId, title, subtitle, metadata lines, genre, category, image URLs,
 * rating, price, year, channel name, channel id and channel image, a start time and an end time,
 * plus recording, watchlist and checked flags. Apart from toString, which formats the content id
 * and the title, every member is a plain getter or setter that stores its value as given. There is
 * no validation and no check across fields.
 */
package de.meldalio.epg.frontend.model.abstracts;

import java.util.Date;

public abstract class ListContentItemAbstract
{
    private String category;
    /**
     * The recording flags are independent booleans. Nothing stops conflicted, series and single
     * from all being true at the same time.
     */
    private boolean isConflictedRecording;
    private String firstMetaDataLine;
    private String genre;
    private String imageUrl;
    private ContentId contentId;
    private boolean isOnWatchlist;
    private String ratingType;
    /**
     * A primitive double, so an unset rating reads as 0.0, just as in DetailsAbstract.
     */
    private double ratingValue;
    /**
     * Stored as text, not as a number. This class never parses or formats it.
     */
    private String price;
    private String secondMetaDataLine;
    private boolean isSeriesRecording;
    private boolean isSingleRecording;
    /**
     * The Date values are stored by reference, and java.util.Date is mutable, so a later change to
     * the passed-in object also changes this item. Nothing checks that startTime comes before
     * endTime.
     */
    private Date startTime;
    private Date endTime;
    private String title;
    private String channelName;
    private String channelImageUrl;
    /**
     * The only field with an initializer. false is also Java's default, so an item starts
     * unchecked either way.
     */
    private boolean isChecked = false;
    /**
     * Text, like years in BroadcastDetailsAbstract. It is never parsed.
     */
    private String year;
    private String subtitle;
    /**
     * A plain string. Nothing here checks it against any channel list or channel object.
     */
    private String channelId;
    private String rateableId;

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public ContentId getContentId()
    {
        return this.contentId;
    }

    public String getCategory()
    {
        return this.category;
    }

    public String getChannelImageUrl()
    {
        return this.channelImageUrl;
    }

    public String getChannelName()
    {
        return this.channelName;
    }

    public String getFirstMetaDataLine()
    {
        return this.firstMetaDataLine;
    }

    public String getGenre()
    {
        return this.genre;
    }

    public String getImageUrl()
    {
        return this.imageUrl;
    }

    public String getRatingType()
    {
        return this.ratingType;
    }

    public double getRatingValue()
    {
        return this.ratingValue;
    }

    public String getPrice()
    {
        return this.price;
    }

    public String getSecondMetaDataLine()
    {
        return this.secondMetaDataLine;
    }

    public Date getStartTime()
    {
        return this.startTime;
    }

    public Date getEndTime()
    {
        return this.endTime;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getYear()
    {
        return this.year;
    }

    public boolean isChecked()
    {
        return this.isChecked;
    }

    public boolean isConflictedRecording()
    {
        return this.isConflictedRecording;
    }

    public boolean isOnWatchlist()
    {
        return this.isOnWatchlist;
    }

    public boolean isSeriesRecording()
    {
        return this.isSeriesRecording;
    }

    public boolean isSingleRecording()
    {
        return this.isSingleRecording;
    }

    public void setContentId(ContentId contentId)
    {
        this.contentId = contentId;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setChannelImageUrl(String channelImageUrl)
    {
        this.channelImageUrl = channelImageUrl;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    public void setConflictedRecording(boolean isConflictedRecording)
    {
        this.isConflictedRecording = isConflictedRecording;
    }

    public void setFirstMetaDataLine(String firstMetaDataLine)
    {
        this.firstMetaDataLine = firstMetaDataLine;
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setOnWatchlist(boolean isOnWatchlist)
    {
        this.isOnWatchlist = isOnWatchlist;
    }

    public void setRatingType(String ratingType)
    {
        this.ratingType = ratingType;
    }

    public void setRatingValue(double ratingValue)
    {
        this.ratingValue = ratingValue;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public void setSecondMetaDataLine(String secondMetaDataLine)
    {
        this.secondMetaDataLine = secondMetaDataLine;
    }

    public void setSeriesRecording(boolean isSeriesRecording)
    {
        this.isSeriesRecording = isSeriesRecording;
    }

    public void setSingleRecording(boolean isSingleRecording)
    {
        this.isSingleRecording = isSingleRecording;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setYear(String year)
    {
        this.year = year;
    }

    public String getSubtitle()
    {
        return this.subtitle;
    }

    public void setSubtitle(String subTitle)
    {
        this.subtitle = subTitle;
    }

    public String getChannelId()
    {
        return this.channelId;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    @Override
    public String toString()
    {
        // Example: content id "epg:42" and title "News" give "FQContentId: epg:42, Title: News". A
        // null content id or a null title appears as "null".
        return String.format("%1$s, Title: %2$s", this.getContentId(), this.getTitle());
    }

    public String getRateableId()
    {
        return this.rateableId;
    }

    public void setRateableId(String rateableId)
    {
        this.rateableId = rateableId;
    }
}
