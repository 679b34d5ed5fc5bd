/*
 * Adds broadcast data to the shared DetailsAbstract fields: a start time and an end time, the
 * channel id, whether the channel is recordable, whether a PIN is required, a secondary title,
 * years and a series id. Every member is a plain getter or setter. Nothing is validated, so null
 * dates, or an end time before the start time, are stored as given.
 */
package de.meldalio.epg.frontend.model.abstracts;

import java.util.Date;

public abstract class BroadcastDetailsAbstract
extends DetailsAbstract
{
    private boolean pinRequired;
    /**
     * The Date setters keep the caller's object and the getters hand it back. java.util.Date is
     * mutable, so changing that object later also changes this one.
     */
    private Date endTime;
    private boolean channelRecordable;
    private Date startTime;
    private String channelId;
    private String secondaryTitle;
    /**
     * Kept as free text; this class never parses it as a number or a range.
     */
    private String years;
    private String seriesId;

    public boolean isPinRequired()
    {
        return this.pinRequired;
    }

    public void setPinRequired(boolean pinRequired)
    {
        this.pinRequired = pinRequired;
    }

    public Date getEndTime()
    {
        return this.endTime;
    }

    public Date getStartTime()
    {
        return this.startTime;
    }

    public boolean isChannelRecordable()
    {
        return this.channelRecordable;
    }

    public void setChannelRecordable(boolean channelRecordable)
    {
        this.channelRecordable = channelRecordable;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public String getChannelId()
    {
        return this.channelId;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    public String getSecondaryTitle()
    {
        return this.secondaryTitle;
    }

    public void setSecondaryTitle(String secondaryTitle)
    {
        this.secondaryTitle = secondaryTitle;
    }

    public String getYears()
    {
        return this.years;
    }

    public void setYears(String years)
    {
        this.years = years;
    }

    public String getSeriesId()
    {
        return this.seriesId;
    }

    public void setSeriesId(String seriesId)
    {
        this.seriesId = seriesId;
    }
}
