package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * Representation of a watchlist item.
 */
public class WatchlistItem {
    /**
     * Kept as the raw JSON string. Unlike the SingleRecording times, it is never parsed here.
     */
    @SerializedName("added")
    private String added;
    @SerializedName("contentId")
    private ContentId contentId;

    /**
     *
     * @return The added date and time
     */
    public String getAdded() {
        return added;
    }

    /**
     *
     * @param added
     *     The added date and time
     */
    public void setAdded(String added) {
        this.added = added;
    }

    /**
     *
     * @return The contentId
     */
    public ContentId getContentId() {
        // WatchlistItemList keys by this object's toString(), so a null contentId makes indexing
        // fail.
        return contentId;
    }

    /**
     *
     * @param contentId
     *     The contentId
     */
    public void setContentId(ContentId contentId) {
        this.contentId = contentId;
    }
}
