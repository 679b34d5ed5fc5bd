package de.meldalio.epg.common;

import de.meldalio.epg.backend.FeatureId;
import de.meldalio.epg.backend.model.ReminderProfile;
import de.meldalio.net.URLBuilder;
import de.meldalio.util.Log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents parameters for the addToTvWatchlist operation.
 * 
 * 
 */
public class AddToTvWatchlistParameters extends ParametersBase {

	private static final String TAG = AddToTvWatchlistParameters.class.getName();

	public AddToTvWatchlistParameters(String broadcastId,
			ReminderProfile reminderProfile, FeatureId featureId) {
		this.broadcastId = broadcastId;

		this.reminderProfile = reminderProfile;
		/*
		 * For Wia users the calendar, client and e-mail reminders are switched
		 * off.
		 */
		if (featureId == FeatureId.Wia && reminderProfile != null) {
			this.reminderProfile.setRemindCalendar(null);
			this.reminderProfile.setRemindClient(false);
			this.reminderProfile.setRemindEmail(false);
		}
	}

	/**
	 * BroadcastId of the broadcast.
	 */
	private String broadcastId;

	/**
	 * BroadcastId of the broadcast.
	 * 
	 * @return
	 */
	public String getBroadcastId() {
		return broadcastId;
	}

	/**
	 * BroadcastId of the broadcast.
	 * 
	 * @param broadcastId
	 */
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	/**
	 * ReminderProfile.
	 */
	private ReminderProfile reminderProfile;

	/**
	 * ReminderProfile.
	 * 
	 * @return
	 */
	public ReminderProfile getReminderProfile() {
		return reminderProfile;
	}

	/**
	 * ReminderProfile.
	 * 
	 * @param reminderProfile
	 */
	public void setReminderProfile(ReminderProfile reminderProfile) {
		this.reminderProfile = reminderProfile;
	}

	/**
	 * Returns the query parameters; this operation has none.
	 * 
	 * @return
	 */
	@Override
	public List<NameValuePair> getParams() {
		// none
		return null;
	}

	/**
	 * Returns the Post data that should be send to the server.
	 * 
	 * @return
	 */
	public String getPostData() {
		String ret = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			// Without a profile the body is the query of an empty list.
			if (this.reminderProfile != null) {
				// Numbers and flags are sent as their toString forms, so 15 and false become "15"
				// and "false".
				list.add(new BasicNameValuePair("relativeRemindTime",
						(new Integer(this.reminderProfile
								.getRelativeRemindTime())).toString()));
				list.add(new BasicNameValuePair("remindEmail",
						(new Boolean(this.reminderProfile.getRemindEmail()))
								.toString()));
				list.add(new BasicNameValuePair("remindClient",
						(new Boolean(this.reminderProfile.getRemindClient()))
								.toString()));
				// remindCalendar is left out when null, which is how the Wia branch in the
				// constructor keeps it off the wire.
				if (this.reminderProfile.getRemindCalendar() != null)
					list.add(new BasicNameValuePair("remindCalendar",
							this.reminderProfile.getRemindCalendar()));
			}
			ret = URLBuilder.getQuery(list);

		} catch (UnsupportedEncodingException iee) {
			Logger.instance.e(TAG, "Error GetPostData()", iee);
		}

		return ret;
	}

	/**
	 * Returns the post data
	 * 
	 * @return
	 */
	protected String getPostAndOther() {
		String ret = "";

		// broadcastId is part of the key but not of the body, so "b1" gives "b1__" followed by the
		// body; a null id reads "null".
		ret = ret + this.broadcastId + "__";
		ret = ret + this.getPostData();

		return ret;
	}
}
