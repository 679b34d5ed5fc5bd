/*
 * Holds one recording as a list item, adding a recording id, a recording profile, a manual flag
 * and an end time to the inherited list-item data. The accessors do no checks, so object fields
 * may be null and the flag defaults to false.
 */
package de.meldalio.epg.frontend.model.abstracts;

import java.util.Date;

public class RecordingAbstract extends ListContentItemAbstract {
	
	private String recordingId;
	private RecordingProfileAbstract recordingProfile;
	private Date endTime;
	private boolean isManual;
	
	/**
	 * The end-time override reads and writes this class's own endTime field.
	 */
	@Override
	public Date getEndTime() {
		return endTime;
	}
	
	public String getRecordingId() {
		return recordingId;
	}
	
	public RecordingProfileAbstract getRecordingProfile() {
		return recordingProfile;
	}
	
	public boolean isManual() {
		return isManual;
	}
	
	@Override
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	public void setManual(boolean isManual) {
		this.isManual = isManual;
	}
	
	public void setRecordingId(String recordingId) {
		this.recordingId = recordingId;
	}
	
	public void setRecordingProfile(RecordingProfileAbstract recordingProfile) {
		this.recordingProfile = recordingProfile;
	}
}
