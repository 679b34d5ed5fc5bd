/*
 * Five integer counters for watchlist status categories: complete, reminders, scheduled, series
 * and VoD. Each starts at zero. The setters overwrite it outright with no range check, so negative
 * values pass through.
 */
package de.meldalio.epg.frontend.model.abstracts;

public class RecordingWatchlistStatusAbstract {
	
	private int statusComplete;
	private int statusReminders;
	private int statusScheduled;
	private int statusSeries;
	private int statusVoD;
	
	public int getStatusComplete() {
		return statusComplete;
	}
	
	public int getStatusReminders() {
		return statusReminders;
	}
	
	public int getStatusScheduled() {
		return statusScheduled;
	}
	
	public int getStatusSeries() {
		return statusSeries;
	}
	
	public int getStatusVoD() {
		return statusVoD;
	}
	
	public void setStatusComplete(int statusComplete) {
		this.statusComplete = statusComplete;
	}
	
	public void setStatusReminders(int statusReminders) {
		this.statusReminders = statusReminders;
	}
	
	public void setStatusScheduled(int statusScheduled) {
		this.statusScheduled = statusScheduled;
	}
	
	public void setStatusSeries(int statusSeries) {
		this.statusSeries = statusSeries;
	}
	
	public void setStatusVoD(int statusVoD) {
		this.statusVoD = statusVoD;
	}
}
