package de.meldalio.epg.common;

import de.meldalio.net.URLBuilder;
import de.meldalio.util.Log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Represents parameters for the resolveConflict operation.
 * 
 * 
 */
public class ResolveConflictParameters extends ParametersBase {

	private static final String TAG = ResolveConflictParameters.class.getName();

	/**
	 * conflictId is never sent in the body; it only enters the key.
	 */
	public ResolveConflictParameters(String conflictId, String solutionId) {
		this.conflictId = conflictId;
		this.solutionId = solutionId;
	}

	/**
	 * ConflictId.
	 */
	private String conflictId;

	/**
	 * ConflictId.
	 * 
	 * @return
	 */
	public String getConflictId() {
		return conflictId;
	}

	/**
	 * ConflictId.
	 * 
	 * @param conflictId
	 */
	public void setConflictId(String conflictId) {
		this.conflictId = conflictId;
	}

	/**
	 * SolutionId.
	 */
	private String solutionId;

	/**
	 * SolutionId.
	 * 
	 * @return
	 */
	public String getSolutionId() {
		return solutionId;
	}

	/**
	 * SolutionId.
	 * 
	 * @param solutionId
	 */
	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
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

			// Only solutionId goes into the body, and it is added even when null.
			list.add(new BasicNameValuePair("solutionId", this.solutionId));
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

		// The key is conflictId, then "__", then the body, so "c1" gives "c1__" followed by the
		// encoded solutionId; a null conflictId reads "null".
		ret = ret + this.conflictId + "__";
		ret = ret + this.getPostData();

		return ret;
	}
}
