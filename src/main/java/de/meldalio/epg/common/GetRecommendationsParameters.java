/*
 * Holds the inputs of a recommendations request and turns them into query pairs and a cache key.
 * getParams emits beginFrom, beginTo, content and ccs in that order and skips null ones, while
 * getPostAndOther adds the scenario and channel names. ParametersBase.getKeyString joins both
 * parts into one key, so every field shapes the key.
 */
package de.meldalio.epg.common;

import de.meldalio.DateUtils;
import de.meldalio.epg.backend.FeatureId;
import de.meldalio.epg.backend.model.ChannelCode;
import de.meldalio.epg.backend.model.SzenarioId;
import de.meldalio.util.Log.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents parameters for the getRecommendations operation.
 * 
 * 
 */
public class GetRecommendationsParameters extends ParametersBase {

	private static final String TAG = GetRecommendationsParameters.class
			.getName();

	/**
	 * Creates an Instance of the class
	 * 
	 * @param szenarioId
	 * @param channelCode
	 * @param dateFrom
	 * @param dateTo
	 * @param content
	 * @param ccs
	 */
	public GetRecommendationsParameters(SzenarioId szenarioId,
			ChannelCode channelCode, Calendar dateFrom, Calendar dateTo,
			String content, String ccs) {
		this.szenarioId = szenarioId;
		this.channelCode = channelCode;
		this.beginFrom = dateFrom;
		this.beginTo = dateTo;
		this.content = content;
		this.ccs = ccs;
	}

	/**
	 * Creates an Instance of the class
	 * 
	 * @param szenarioId
	 * @param channelCode
	 * @param dateFrom
	 * @param dateTo
	 * @param content
	 * @param featureId
	 */
	public GetRecommendationsParameters(SzenarioId szenarioId,
			ChannelCode channelCode, Calendar dateFrom, Calendar dateTo,
			String content, FeatureId featureId) {
		this.szenarioId = szenarioId;
		this.channelCode = channelCode;
		this.beginFrom = dateFrom;
		this.beginTo = dateTo;
		this.content = content;
		// Only the Wia feature gets a ccs value; any other feature, including null, leaves ccs
		// null, so getParams sends no ccs pair.
		if (featureId == FeatureId.Wia) {
			this.ccs = "wia";
		} else {
			this.ccs = null;
		}
	}

	private SzenarioId szenarioId;

	public SzenarioId getSzenarioId() {
		return this.szenarioId;
	}

	public void setSzenarioId(SzenarioId szenarioId) {
		this.szenarioId = szenarioId;
	}

	private ChannelCode channelCode;

	public ChannelCode getChannelCode() {
		return this.channelCode;
	}

	public void setChannelCode(ChannelCode channelCode) {
		this.channelCode = channelCode;
	}

	private Calendar beginFrom;

	public Calendar getBeginFrom() {
		return this.beginFrom;
	}

	public void setBeginFrom(Calendar dateFrom) {
		this.beginFrom = dateFrom;
	}

	private Calendar beginTo;

	public Calendar getBeginTo() {
		return this.beginTo;
	}

	public void setBeginTo(Calendar dateTo) {
		this.beginTo = dateTo;
	}

	private String content;

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private String ccs;

	/**
	 * ccs
	 * 
	 * @return
	 */
	public String getCcs() {
		return this.ccs;
	}

	public void setCcs(String ccs) {
		this.ccs = ccs;
	}

	/**
	 * Returns a new list on each call, never null, and an empty list when no field is set.
	 */
	@Override
	public List<NameValuePair> getParams() {
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		// Both dates share one try, so a ParseException on beginFrom also skips beginTo; the error
		// is logged, and content and ccs are still added.
		try {

			if (this.beginFrom != null) {
				// Dates are sent as second-precision UTC text with a literal trailing Z, built by
				// DateUtils from the fixed pattern.
				ret.add(new BasicNameValuePair("beginFrom", DateUtils
						.dateTimeToUTCString(this.beginFrom,
								"yyyy-MM-dd'T'HH:mm:ss'Z'")));
			}
			if (this.beginTo != null) {
				ret.add(new BasicNameValuePair("beginTo", DateUtils
						.dateTimeToUTCString(this.beginTo,
								"yyyy-MM-dd'T'HH:mm:ss'Z'")));
			}
		} catch (ParseException iee) {
			Logger.instance.e(TAG, "Error getParams()", iee);
		}
		if (this.content != null) {
			ret.add(new BasicNameValuePair("content", this.content));
		}
		if (this.ccs != null) {
			ret.add(new BasicNameValuePair("ccs", this.ccs));
		}

		return ret;
	}

	/**
	 * szenarioId and channelCode must be non-null here, because name() is called on both. Example:
	 * with only content news and ccs wia set, and constants named A and B, getKeyString yields
	 * content__news__ccs__wia__A__B.
	 */
	protected String getPostAndOther() {
		String ret = "";
		ret = ret + szenarioId.name() + "__";
		ret = ret + channelCode.name();
		return ret;
	}
}
