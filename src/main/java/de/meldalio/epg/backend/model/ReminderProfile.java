/*
 * Gson-mapped reminder settings: which calendar to use, a relative time, and whether to notify the
 * client or send an email.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class ReminderProfile {

    /**
     * Known values for remindCalendar; nothing here checks that the field holds one of them.
     */
    public static String RemindCalendarOff = "off";

    public static String RemindCalendarDtag = "dtag";

    public static String RemindCalendarIcs = "ics";

    /**
     * Each annotation pins the JSON key, so renaming a field leaves the wire format unchanged.
     */
    @SerializedName("remindCalendar")
    private String remindCalendar;

    /**
     * A primitive, so it reads as zero when the JSON omits it; its unit is not fixed here.
     */
    @SerializedName("relativeRemindTime")
    private int relativeRemindTime;

    /**
     * Absent booleans stay false.
     */
    @SerializedName("remindClient")
    private boolean remindClient;

    @SerializedName("remindEmail")
    private boolean remindEmail;

    @SerializedName("email")
    private String email;

    public String getRemindCalendar() {
        return remindCalendar;
    }

    public void setRemindCalendar(String remindCalendar) {
        this.remindCalendar = remindCalendar;
    }

    public int getRelativeRemindTime() {
        return relativeRemindTime;
    }

    public void setRelativeRemindTime(int relativeRemindTime) {
        this.relativeRemindTime = relativeRemindTime;
    }

    public boolean getRemindClient() {
        return remindClient;
    }

    public void setRemindClient(boolean remindClient) {
        this.remindClient = remindClient;
    }

    public boolean getRemindEmail() {
        return remindEmail;
    }

    public void setRemindEmail(boolean remindEmail) {
        this.remindEmail = remindEmail;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
