/*
 * Carries a movie id and an asset id and encodes both with URLBuilder into a query string used as
 * post data. getParams returns null, and getPostAndOther returns the same post data.
 */
package de.meldalio.epg.common;

import de.meldalio.net.URLBuilder;
import de.meldalio.util.Log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StartMovieAssetDownloadParameters extends ParametersBase {
	private final static String TAG = StartMovieAssetDownloadParameters.class.getName();

	private String movieId;
	private String assetId;

	
	public StartMovieAssetDownloadParameters(String movieId, String assetId) {
		this.movieId = movieId;
		this.assetId = assetId;
	}

	public String getMovieId() {
		return this.movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getAssetId() {
		return this.assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	@Override
	public List<NameValuePair> getParams() {
		return null;
	}

	/**
	 * assetId is added before movieId, so the encoded string starts with the asset id pair. An
	 * encoding error is logged and makes the result null.
	 */
	public String getPostData() {
		String strPostData = null;

		try {
			List<NameValuePair> lst = new ArrayList<NameValuePair>();
			lst.add(new BasicNameValuePair("assetId", this.assetId));
			lst.add(new BasicNameValuePair("movieId", this.movieId));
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
