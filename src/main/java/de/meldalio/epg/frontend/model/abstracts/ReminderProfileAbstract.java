/*
 * Reminder settings: a relative remind time, a calendar value, flags for client and email
 * reminders, and an email address. The relative time is a bare int whose unit is not fixed here.
 */
package de.meldalio.epg.frontend.model.abstracts;

public class ReminderProfileAbstract {

	private int relativeRemindTime;
	private String remindCalendar;
	private boolean remindClient;
	/**
	 * The remindEmail flag and the email field are independent, so nothing requires an address
	 * when the flag is set.
	 */
	private boolean remindEmail;
	private String email;
	public int getRelativeRemindTime() {
		return relativeRemindTime;
	}
	public void setRelativeRemindTime(int relativeRemindTime) {
		this.relativeRemindTime = relativeRemindTime;
	}
	public String getRemindCalendar() {
		return remindCalendar;
	}
	public void setRemindCalendar(String remindCalendar) {
		this.remindCalendar = remindCalendar;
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
