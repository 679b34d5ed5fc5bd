/*
 * Carries a keepUntil string and a pad integer and encodes them with URLBuilder into a query
 * string used as post data. getParams returns null, so the values appear only in the post data,
 * which getPostAndOther also returns.
 */
package de.meldalio.epg.common;

import de.meldalio.net.URLBuilder;
import de.meldalio.util.Log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetRecordingProfileParameters extends ParametersBase {
	private final static String TAG = SetRecordingProfileParameters.class.getName();

	private String keepUntil;
	private int pad;

	
	public SetRecordingProfileParameters(String keepUntil, int pad) {
		this.keepUntil = keepUntil;
		this.pad = pad;
	}

	public String getKeepUntil() {
		return this.keepUntil;
	}

	public void setKeepUntil(String keepUntil) {
		this.keepUntil = keepUntil;
	}

	public int getPad() {
		return this.pad;
	}

	public void setPad(int pad) {
		this.pad = pad;
	}

	@Override
	public List<NameValuePair> getParams() {
		return null;
	}

	/**
	 * Pairs go in the order keepUntil, then pad, so a pad of 5 becomes the text "5". If getQuery
	 * throws an encoding error, the error is logged and null is returned.
	 */
	public String getPostData() {
		String strPostData = null;

		try {
			List<NameValuePair> lst = new ArrayList<NameValuePair>();
			lst.add(new BasicNameValuePair("keepUntil", this.keepUntil));
			lst.add(new BasicNameValuePair("pad", Integer.valueOf(this.pad).toString()));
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
