package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Timeline information of timeline items for a Channel.
 */
public class Timeline {
    /**
     * Id of the channel which the timeline refers to.
     */
    @SerializedName("channelId")
    private String channelId;

    /**
     * Items in the timeline.
     */
    @SerializedName("timelineItems")
    private TimelineItemList items;

    /**
     * Returns the Id of the channel.
     * @return The id of the channel.
     */
    public String getChannelId() {
        // TimelineList uses this id as the key for the timeline.
        return channelId;
    }
    /**
     * Sets the id of the channel.
     * @param channelId The id of the channel.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Returns the items of the timelines.
     * @return The items of the timeline.
     */
    public List<TimelineItem> getItems() {
        // Returns the indexed list typed as a plain List. It is null when the JSON has no
        // timelineItems.
        return items;
    }

    /**
     * Sets the items of the timeline.
     * @param items The items of the timeline.
     */
    public void setItems(TimelineItemList items) {
        // This takes TimelineItemList, not List, so the field stays an indexed list.
        this.items = items;
    }
}
