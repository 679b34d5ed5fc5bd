package de.meldalio.epg.common;

import de.meldalio.epg.backend.FeatureId;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents parameters for the getChannelInfos operation.
 * 
 * 
 */
public class GetChannelInfosParameters extends ParametersBase {

	private static final String TAG = GetChannelInfosParameters.class.getName();

	/**
	 * Empty constructor
	 */
	public GetChannelInfosParameters() {
	}

	public GetChannelInfosParameters(String userType) {
		this.userType = userType;

	}
	
	/**
	 * Only Wia maps to a user type; any other feature, or null, sends no userType parameter.
	 */
	public GetChannelInfosParameters(FeatureId featureId) {
		if (featureId == FeatureId.Wia) {
			this.userType = "wia";
		}
		else {
			this.userType = null;
		}

	}
	/**
	 * Usertype on which the pvr and payTV channel list should be adjusted to.
	 */
	private String userType;

	/**
	 * Usertype on which the pvr and payTV channel list should be adjusted to.
	 * 
	 * @return
	 */
	public String getUserType() {
		return userType;
	}

	/**
	 * Usertype on which the pvr and payTV channel list should be adjusted to.
	 * 
	 * @param userType
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * Returns the query parameters that should be send to the server.
	 * 
	 * @return
	 */
	@Override
	public List<NameValuePair> getParams() {
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		// A null user type leaves the list empty rather than sending an empty value.
		if (this.userType != null) {
			ret.add(new BasicNameValuePair("userType", this.userType));
		}

		return ret;
	}

	/**
	 * Returns the post data
	 * 
	 * @return
	 */
	protected String getPostAndOther() {
		// Nothing is added beyond the query parameters, so the key is "userType__wia__" or empty.
		String ret = "";

		return ret;
	}
}
