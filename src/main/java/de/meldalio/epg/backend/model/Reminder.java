package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

/**
 * Backend representation of Reminder objects.
 */
public class Reminder {
    /**
     * The broadcast id of the Reminder.
     */
    @SerializedName("broadcastId")
    private String broadcastId;
    /**
     * The ReminderProfile of the Reminder.
     */
    @SerializedName("reminderProfile")
    private ReminderProfile reminderProfile;
    /**
     *
     * @return The id
     */
    public String getBroadcastId() {
        // ReminderList reads this value as each reminder's key.
        return broadcastId;
    }
    /**
     *
     * @param broadcastId
     *     The id
     */
    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }
    /**
     *
     * @return The reminderProfile
     */
    public ReminderProfile getReminderProfile() {
        // Null when the JSON has no reminderProfile field, because Gson leaves missing fields
        // unset.
        return reminderProfile;
    }
    /**
     *
     * @param reminderProfile
     *     The reminderProfile
     */
    public void setReminderProfile(ReminderProfile reminderProfile) {
        this.reminderProfile = reminderProfile;
    }
}
