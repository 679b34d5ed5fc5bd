/*
 * Gathers name-value pairs in call order, keeping duplicates, and only on getURL appends them
 * form-encoded to the base URL, which itself is never changed.
 */
package de.meldalio.net;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Appends query parts to a URL that may already have a query.
 */
public class URLBuilder
{
	private final URL base;
	private final List<NameValuePair> queryParts = new ArrayList<NameValuePair>();

	public URLBuilder(URL base)
	{
		this.base = base;
	}

	public void addQueryParts(List<NameValuePair> parts)
	{
		// A null list is ignored instead of failing.
		if (parts != null)
			queryParts.addAll(parts);
	}

	public URL getURL() throws MalformedURLException, UnsupportedEncodingException
	{
		// With nothing to add, the base instance itself is returned, so no bare '?' is appended.
		if (queryParts.isEmpty())
			return base;
		String url = base.toString();
		return new URL(url + (base.getQuery() == null ? "?" : "&") + getQuery(queryParts));
	}

	/**
	 * The parts form-encoded in UTF-8, in their order, e.g. "a=1&b=x+y"; a null value gives "a=".
	 */
	public static String getQuery(List<NameValuePair> parts) throws UnsupportedEncodingException
	{
		StringBuilder query = new StringBuilder();
		for (NameValuePair part : parts)
		{
			// Separator only between parts, so an empty list gives an empty string.
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(part.getName(), "UTF-8")).append('=');
			if (part.getValue() != null)
				query.append(URLEncoder.encode(part.getValue(), "UTF-8"));
		}
		return query.toString();
	}
}
