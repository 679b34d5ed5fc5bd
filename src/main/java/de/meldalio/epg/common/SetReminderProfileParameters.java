/*
 * Carries reminder settings (a relative remind time, a calendar string, and e-mail and client
 * flags) and encodes them with URLBuilder into a query string used as post data. getParams returns
 * null, so these values appear only in the post data, which getPostAndOther also returns
 * unchanged.
 */
package de.meldalio.epg.common;

import de.meldalio.net.URLBuilder;
import de.meldalio.util.Log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetReminderProfileParameters extends ParametersBase {
	private final static String TAG = SetReminderProfileParameters.class.getName();

	private int relativeRemindTime;
	private String remindCalendar;
	private boolean remindEMail;
	private boolean remindClient;

	
	public SetReminderProfileParameters(int relativeRemindTime, String remindCalendar, boolean remindEMail, boolean remindClient) {
		this.relativeRemindTime = relativeRemindTime;
		this.remindCalendar = remindCalendar;
		this.remindEMail = remindEMail;
		this.remindClient = remindClient;
	}


	public int getRelativeRemindTime() {
		return this.relativeRemindTime;
	}

	public void setRelativeRemindTime(int relativeRemindTime) {
		this.relativeRemindTime = relativeRemindTime;
	}

	public String getRemindCalendar() {
		return this.remindCalendar;
	}

	public void setRemindCalendar(String remindCalendar) {
		this.remindCalendar = remindCalendar;
	}

	public boolean getRemindEMail() {
		return this.remindEMail;
	}

	public void setRemindEMail(boolean remindEMail) {
		this.remindEMail = remindEMail;
	}

	public boolean getRemindClient() {
		return this.remindClient;
	}

	public void setRemindClient(boolean remindClient) {
		this.remindClient = remindClient;
	}


	@Override
	public List<NameValuePair> getParams() {
		return null;
	}

	/**
	 * Builds four pairs in a fixed order, with numbers and booleans rendered through toString. For
	 * example, 15, "x", true, false becomes relativeRemindTime=15, remindCalendar=x,
	 * remindEmail=true, remindClient=false before encoding. On an encoding error the error is
	 * logged and null is returned.
	 */
	public String getPostData() {
		String strPostData = null;

		try {
			List<NameValuePair> lst = new ArrayList<NameValuePair>();

			lst.add(new BasicNameValuePair("relativeRemindTime", Integer.valueOf(this.relativeRemindTime).toString()));
			lst.add(new BasicNameValuePair("remindCalendar", this.remindCalendar));
			// The field is remindEMail, but the key written is "remindEmail" with a lowercase m.
			lst.add(new BasicNameValuePair("remindEmail", Boolean.valueOf(this.remindEMail).toString()));

			lst.add(new BasicNameValuePair("remindClient", Boolean.valueOf(this.remindClient).toString()));
			strPostData = URLBuilder.getQuery(lst);
		} catch (UnsupportedEncodingException e) {
			Logger.instance.e(TAG, "Error GetPostData()", e);
		}
		
		return strPostData;
	}

	@Override
	protected String getPostAndOther() {
		return getPostData();
	}
	
}
