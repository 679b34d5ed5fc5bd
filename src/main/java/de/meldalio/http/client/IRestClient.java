/*
 * Contract of the HTTP client: setup calls such as the proxy and the switches, then one method per
 * verb. Each verb takes a URL plus header and query name-value pairs and returns the status and
 * body as a RestResponse; post and put also send an entity.
 */
package de.meldalio.http.client;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.AbstractHttpEntity;

public interface IRestClient
{
	int getOperations();

	void ignoreCertificateErrors();

	void activateContentLog();

	void activateCookieHandling();

	/**
	 * Integer rather than int, so a null port can be passed.
	 */
	void setProxy(String hostname, Integer port);

	RestResponse get(URL url, List<NameValuePair> headers, List<NameValuePair> queryParts) throws IOException, URISyntaxException;

	RestResponse delete(URL url, List<NameValuePair> headers, List<NameValuePair> queryParts) throws IOException, URISyntaxException;

	RestResponse post(URL url, List<NameValuePair> headers, List<NameValuePair> queryParts, AbstractHttpEntity requestEntity) throws IOException, URISyntaxException;

	RestResponse put(URL url, List<NameValuePair> headers, List<NameValuePair> queryParts, AbstractHttpEntity requestEntity) throws IOException, URISyntaxException;
}
