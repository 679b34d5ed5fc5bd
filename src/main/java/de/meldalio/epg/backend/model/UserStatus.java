package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * User status information.
 */
public class UserStatus {
    /**
     * Count of scheduled recordings.
     */
    @SerializedName("scheduledRecordings")
    private int scheduledRecordings;
    /**
     * Count of completed recordings.
     */
    @SerializedName("completedRecordings")
    private int completedRecordings;
    /**
     * Count of series recordings.
     */
    @SerializedName("seriesRecordings")
    private int seriesRecordings;
    /**
     * Count of reminders.
     */
    @SerializedName("reminders")
    private int reminders;
    /**
     * Count of watchlist entries.
     */
    @SerializedName("watchlistEntries")
    private int watchlistEntries;

    /**
     *
     * @return The scheduledRecordings
     */
    public int getScheduledRecordings() {
        // Like every count in this class, this is an int that Gson leaves at 0 when the field is
        // missing. A missing count and a real zero therefore look the same. A JSON number outside
        // the int range makes Gson throw instead of clamping.
        return scheduledRecordings;
    }

    /**
     *
     * @param scheduledRecordings
     *     The scheduledRecordings
     */
    public void setScheduledRecordings(int scheduledRecordings) {
        this.scheduledRecordings = scheduledRecordings;
    }

    /**
     *
     * @return The completedRecordings
     */
    public int getCompletedRecordings() {
        return completedRecordings;
    }

    /**
     *
     * @param completedRecordings
     *     The completedRecordings
     */
    public void setCompletedRecordings(int completedRecordings) {
        this.completedRecordings = completedRecordings;
    }

    /**
     *
     * @return The seriesRecordings
     */
    public int getSeriesRecordings() {
        return seriesRecordings;
    }

    /**
     *
     * @param seriesRecordings
     *     The seriesRecordings
     */
    public void setSeriesRecordings(int seriesRecordings) {
        this.seriesRecordings = seriesRecordings;
    }

    /**
     *
     * @return The reminders
     */
    public int getReminders() {
        return reminders;
    }

    /**
     *
     * @param reminders
     *     The reminders
     */
    public void setReminders(int reminders) {
        this.reminders = reminders;
    }

    /**
     *
     * @return The watchlistEntries
     */
    public int getWatchlistEntries() {
        // Zero may also mean the field was missing from the response.
        return watchlistEntries;
    }

    /**
     *
     * @param watchlistEntries
     *     The watchlistEntries
     */
    public void setWatchlistEntries(int watchlistEntries) {
        this.watchlistEntries = watchlistEntries;
    }
}
