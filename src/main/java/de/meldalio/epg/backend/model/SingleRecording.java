package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import de.meldalio.DateUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Representation of a single recording.
 */
public class SingleRecording extends Recording {

    /**
     * This is separate from the broadcast id inherited from Recording. SingleRecordingList keys by
     * broadcast id, not by this.
     */
    @SerializedName("eventId")
    private String eventId;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("endTime")
    private String endTime;
    @SerializedName("priority")
    private String priority;
    @SerializedName("series")
    private boolean series;
    @SerializedName("seriesRecordingId")
    private String seriesRecordingId;
    @SerializedName("shortDescription")
    private String shortDescription;
    @SerializedName("manual")
    private boolean manual;
    @SerializedName("state")
    private String state;

    /**
     *
     * @return The startTime
     */
    public Date getStartTime() throws ParseException {
        // The string is parsed again on every call. In SimpleDateFormat syntax, Z takes an offset
        // such as +0100, so 2015-03-01T20:15:00+0100 matches that pattern. A null or malformed
        // value shows up here, not when it is set.
        return DateUtils.stringToDateTime(startTime, "yyyy-MM-dd'T'HH:mm:ssZ").getTime();
    }

    /**
     *
     * @param string
     *        The startTime
     */
    public void setStartTime(String string) {
        // The value is stored unparsed and unchecked. A bad string only fails later, as a
        // ParseException from getStartTime.
        this.startTime = string;
    }

    /**
     *
     * @return The endTime
     */
    public Date getEndTime() throws ParseException {
        // Parses with the same pattern as getStartTime, so both times need the same offset form.
        return DateUtils.stringToDateTime(endTime, "yyyy-MM-dd'T'HH:mm:ssZ").getTime();
    }

    /**
     *
     * @param string
     *        The endTime
     */
    public void setEndTime(String string) {
        // Stored unparsed; getEndTime is where format errors surface.
        this.endTime = string;
    }

    /**
     *
     * @return The eventId
     */
    public String getEventId() {
        return eventId;
    }

    /**
     *
     * @param eventId
     *        The eventId
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     *
     * @return The manual
     */
    public boolean getManual() {
        return manual;
    }

    /**
     *
     * @param manual
     *        The manual
     */
    public void setManual(boolean manual) {
        this.manual = manual;
    }

    /**
     *
     * @return The priority
     */
    public String getPriority() {
        return priority;
    }

    /**
     *
     * @param priority
     *        The priority
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     *
     * @return The series
     */
    public boolean getSeries() {
        return series;
    }

    /**
     *
     * @param series
     *        The series
     */
    public void setSeries(boolean series) {
        this.series = series;
    }

    /**
     *
     * @return The shortDescription
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     *
     * @param shortDescription
     *        The shortDescription
     */
    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     *
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     *
     * @param state
     *        The state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * The seriesRecordingId.
     *
     * @return The seriesRecordingId
     */
    public String getSeriesRecordingId() {
        return seriesRecordingId;
    }

    /**
     *
     * @param seriesRecordingId
     *            The seriesRecordingId to set
     */
    public void setSeriesRecordingId(String seriesRecordingId) {
        this.seriesRecordingId = seriesRecordingId;
    }

}
