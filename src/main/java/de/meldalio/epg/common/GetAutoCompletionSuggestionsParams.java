package de.meldalio.epg.common;

import de.meldalio.StringUtils;
import de.meldalio.util.Log.Logger;

import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Parameters for autocompletion; all three values are required by the constructor and have no
 * setters.
 */
public class GetAutoCompletionSuggestionsParams extends ParametersBase {

	private static final String TAG = GetAutoCompletionSuggestionsParams.class.getName();

	/**
	 * Suggested values only; the constructor does not check arguments against them.
	 */
	public static String AutocompletionPredictionType_Epg = "epg";
	public static String AutocompletionPredictionType_Vod = "vod";

	public static String MetadataChannel_ProgramManagerWeb = "pm";
	public static String MetadataChannel_ProgramManagerMobile = "mobile";
	public static String MetadataChannel_SmartEpg = "sepg";

	/**
	 * The metadata delivery channel.
	 * Allowed values: pm,sepg,mobile
	 */
	private String metaDataChannel;

	/**
	 * The chars which should only completed.
	 */
	private String query;

	/**
	 * The correct autocompletion type to the facet.
	 * Allowed values: epg,vod
	 */
	private String autocompletionPredictionType;


	/**
	 * Creates a new instance of GetAutoCompletionSuggestionsParams.
	 *
	 * @param metaDataChannel              The metadata delivery channel.
	 * @param autocompletionPredictionType The correct autocompletion type to the facet.
	 * @param query                        The chars which should only completed.
	 */
	public GetAutoCompletionSuggestionsParams(String metaDataChannel, String autocompletionPredictionType, String query) {
		super();

		// Checks run in this order, so the exception names the first argument that fails.
		if (StringUtils.IsNullOrEmpty(metaDataChannel)) {
			throw new InvalidParameterException("metaDataChannel");
		}

		if (StringUtils.IsNullOrEmpty(autocompletionPredictionType)) {
			throw new InvalidParameterException("autocompletionPredictionType");
		}

		if (StringUtils.IsNullOrEmpty(query)) {
			throw new InvalidParameterException("query");
		}

		this.metaDataChannel = metaDataChannel;
		this.autocompletionPredictionType = autocompletionPredictionType;
		this.query = query;
	}

	/**
	 * The chars which should only completed.
	 */
	public String getQuery() { return query; }

	/**
	 * The correct autocompletion type to the facet.
	 */
	public String getAutocompletionPredictionType() {
		return autocompletionPredictionType;
	}

	/**
	 * The metadata delivery channel.
	 */
	public String getMetaDataChannel() {
		return metaDataChannel;
	}

	/**
	 * Returns the query parameters that should be send to the server.
	 *
	 * @return
	 */
	@Override
	public List<NameValuePair> getParams() {

		List<NameValuePair> ret = new ArrayList<NameValuePair>();

		try {
			if (!StringUtils.IsNullOrEmpty(this.query)) {
				// metaDataChannel is never sent as a parameter; it only enters the key through
				// getPostAndOther.
				ret.add(new BasicNameValuePair("q", URLEncoder.encode(this.query, "UTF-8")));
			}

			if (!StringUtils.IsNullOrEmpty(this.autocompletionPredictionType)) {
				ret.add(new BasicNameValuePair("t", URLEncoder.encode(this.autocompletionPredictionType, "UTF-8")));
			}

		} catch (Exception iee) {
			// On failure the list still holds whatever was added before the exception.
			Logger.instance.e(TAG, "Error getParams()", iee);
		}

		return ret;
	}

	/**
	 * Returns the post data
	 *
	 * @return
	 */
	@Override
	protected String getPostAndOther() {

		// With channel "pm", query "tat" and type "epg" this gives "pm__tat__epg", so the same
		// query on another channel gets its own key.
		return metaDataChannel + "__" + query + "__" + autocompletionPredictionType;
	}
}
