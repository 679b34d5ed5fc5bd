/*
 * Holds a search profile id, a search query and an optional user type for one search. The query is
 * serialized to JSON as post data, and the user type is the only query parameter. Subclasses fix
 * the profile id. The FeatureId constructor maps Wia to the user type "wia" and every other
 * feature to none.
 */
package de.meldalio.epg.common;

import de.meldalio.epg.backend.FeatureId;
import de.meldalio.epg.backend.model.SearchQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class SearchParameters extends ParametersBase {
	public static String searchProfileId_Tv = "pm_mobile_epg";
	public static String searchProfileId_VoD = "pm_mobile_vod";

	private String userType;

	private String searchProfileId;
	private SearchQuery searchQuery;


	public SearchParameters(String searchProfileId, SearchQuery searchQuery, String userType) {
		this.searchProfileId = searchProfileId;
		this.searchQuery = searchQuery;
		this.userType = userType;
	}

	public SearchParameters(String searchProfileId, SearchQuery searchQuery, FeatureId featureId) {
		this.searchProfileId = searchProfileId;
		this.searchQuery = searchQuery;

		// Any FeatureId other than Wia, null included, leaves userType null, so getParams then
		// returns an empty list with no userType pair.
		if (featureId == FeatureId.Wia) {
			this.userType = "wia";
		} else {
			this.userType = null;
		}
	}


	public String getUserType() {
		return this.userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSearchProfileId() {
		return searchProfileId;
	}

	public void setSearchProfileId(String searchProfileId) {
		this.searchProfileId = searchProfileId;
	}

	public SearchQuery getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(SearchQuery searchQuery) {
		this.searchQuery = searchQuery;
	}

	public String getPostData() {
		return (searchQuery != null) ? JsonSerialization.getDeserializer().toJson(searchQuery) : null;
	}


	@Override
	public List<NameValuePair> getParams() {
		List<NameValuePair> lst = new ArrayList<NameValuePair>();

		if (this.userType != null) {
			lst.add(new BasicNameValuePair("userType", this.userType));
		}

		return lst;
	}

	@Override
	protected String getPostAndOther() {
		// With no query this yields e.g. "pm_mobile_epg__null", because string concatenation
		// renders the null post data as "null".
		return searchProfileId + "__" + getPostData();
	}

}
