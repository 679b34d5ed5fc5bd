package de.meldalio.epg.common;

import de.meldalio.DateUtils;
import de.meldalio.net.URLBuilder;
import de.meldalio.util.Log.Logger;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents parameters for the getBroadcastTimelines operation.
 * 
 * 
 */
public class GetBroadcastTimelinesParameters extends ParametersBase {

	private static final String TAG = GetBroadcastTimelinesParameters.class
			.getName();

	/**
	 * channelIds must not be null, since getPostData iterates over it without a check.
	 */
	public GetBroadcastTimelinesParameters(List<String> channelIds,
			Calendar dateFrom, Calendar dateTo) {
		this.channelIds = channelIds;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
	}

	/**
	 * List of channelIds.
	 */
	private List<String> channelIds;

	/**
	 * List of channelIds.
	 * 
	 * @return
	 */
	public List<String> getChannelIds() {
		return channelIds;
	}

	/**
	 * List of channelIds.
	 * 
	 * @param channelIds
	 */
	public void setChannelIds(List<String> channelIds) {
		this.channelIds = channelIds;
	}

	private Calendar dateFrom;

	/**
	 * Calendar of earliest start date.
	 * 
	 * @return
	 */
	public Calendar getDateFrom() {
		return dateFrom;
	}

	/**
	 * Calendar of earliest start date.
	 * 
	 * @param dateFrom
	 */
	public void setDateFrom(Calendar dateFrom) {
		this.dateFrom = dateFrom;
	}

	private Calendar dateTo;

	/**
	 * Calendar of latest end date.
	 * 
	 * @return
	 */
	public Calendar getDateTo() {
		return dateTo;
	}

	/**
	 * Calendar of latest end date.
	 * 
	 * @param dateTo
	 */
	public void setDateTo(Calendar dateTo) {
		this.dateTo = dateTo;
	}

	/**
	 * Returns the query parameters; this operation has none.
	 * 
	 * @return
	 */
	@Override
	public List<NameValuePair> getParams() {
		// Null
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

			// One "channel" pair per id, in list order with duplicates kept; an empty list sends
			// only the date bounds.
			for (String c : this.channelIds) {
				list.add(new BasicNameValuePair("channel", c));
			}

			// A date that fails to format is logged, any later date is skipped, and the body is
			// still built from what was added.
			try {
				if (this.dateFrom != null) {
					// Dates are sent as UTC to the second with a literal Z suffix.
					list.add(new BasicNameValuePair("from", DateUtils
							.dateTimeToUTCString(this.dateFrom,
									"yyyy-MM-dd'T'HH:mm:ss'Z'")));
				}
				if (this.dateTo != null) {
					list.add(new BasicNameValuePair("to", DateUtils
							.dateTimeToUTCString(this.dateTo,
									"yyyy-MM-dd'T'HH:mm:ss'Z'")));
				}
			} catch (ParseException pe) {
				Logger.instance.e(TAG, "Error GetPostData()", pe);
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
		// The key is the body alone, so the same channels in another order give a different key.
		return this.getPostData();
	}
}
