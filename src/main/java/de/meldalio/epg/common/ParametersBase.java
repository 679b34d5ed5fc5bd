package de.meldalio.epg.common;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Represents parameters of functions of the CODI interface.
 * 
 * 
 */
public abstract class ParametersBase {

	/**
	 * Returns the query parameters that should be send to the server.
	 * 
	 * @return
	 */
	public abstract List<NameValuePair> getParams();

	/**
	 * Builds a key string from the parameters and the post data.
	 * 
	 * @return
	 */
	public String getKeyString() {
		// Each parameter adds "name__value__", so userType "wia" gives "userType__wia__"; a null
		// value reads "null".
		StringBuilder ret = new StringBuilder();
		List<NameValuePair> list = this.getParams();
		if (list != null) {
			for (NameValuePair data : list) {
				ret.append(data.getName());
				ret.append("__");
				ret.append(data.getValue());
				ret.append("__");
			}
		}
		String append = this.getPostAndOther();
		// A null post part, as after an encoding failure, adds nothing to the key.
		if (append != null) {
			ret.append(append);
		}
		return ret.toString();
	}

	/**
	 * Returns the post data and other data.
	 * 
	 * @return
	 */
	protected abstract String getPostAndOther();

}
