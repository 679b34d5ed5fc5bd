/*
 * Performs GET, DELETE, POST and PUT calls over Apache HttpClient and returns the body as text
 * with the status code, whatever that status is. The four public verbs all funnel into execute. It
 * appends query parts to the URL, adds the caller's headers plus a gzip Accept-Encoding header and
 * attaches any body for POST and PUT. It then sends the request on a fresh client and decodes the
 * reply, unzipping it when the entity declares gzip encoding. Content logging, certificate
 * handling and the proxy are static settings shared by every instance, and they affect calls that
 * begin after a change.
 */
package de.meldalio.http.client;

import de.meldalio.Stopwatch;
import de.meldalio.StringUtils;
import de.meldalio.Tuple;
import de.meldalio.http.HttpRequestMethods;
import de.meldalio.net.URLBuilder;
import de.meldalio.util.Log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * The default REST client.<br>
 * Configurable options:<br>
 * <i>ContentLog</i><br>
 * <i>CertificateErrors</i><br>
 * <i>Proxy</i>
 * 
 */
public class RestClientFroyo implements IRestClient
{
	private static final String DID_NOT_DEFINE_AN_ACTION = "You did not define an action! REST call canceled!";

	private static final String TAG = RestClientFroyo.class.getName();

	private static final String ACCEPT_ENCODING_GZIP = "gzip";
	
	/**
	 * Total number of execute calls that passed the null-action check; it is only incremented.
	 */
	private static AtomicInteger _operations = new AtomicInteger(0);
	/**
	 * Calls currently in flight; it is raised after the null-action check and lowered in the
	 * finally block.
	 */
	private static AtomicInteger _connects = new AtomicInteger(0);
	/**
	 * When true, execute logs every request header and the whole response at debug level; nothing
	 * resets it.
	 */
	private static boolean _activateContentLog = false;
	/**
	 * One-way switch set only by ignoreCertificateErrors; it makes getHttpClient try the custom
	 * connection manager.
	 */
	private static boolean _ignoreCertificateErrors = false;
	private static Tuple<String, Integer> _proxySettings = null;

	@Override
	public int getOperations()
	{
		return _operations.get();
	}
	
	@Override
	public void ignoreCertificateErrors()
	{
		_ignoreCertificateErrors = true;
	}

	@Override
	public void activateContentLog()
	{
		_activateContentLog = true;
	}

	@Override
	public void activateCookieHandling()
	{
		// Cookie handling is not implemented in this client, so every call throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setProxy(String hostname, final Integer port)
	{
		// A null hostname clears the proxy whatever the port is; any other hostname is stored with
		// the given port as is.
		if (hostname == null)
		{
			_proxySettings = null;
		} else
		{
			_proxySettings = new Tuple<String, Integer>(hostname, port);
		}
	}

	/**
	 * GET and DELETE pass a null entity, and execute never attaches a body for these methods.
	 */
	@Override
	public RestResponse get(URL url, List<NameValuePair> headers,
			List<NameValuePair> queryParts) throws IOException, URISyntaxException
	{
		return execute(HttpRequestMethods.GET, url, headers, queryParts, null);
	}

	@Override
	public RestResponse delete(URL url, List<NameValuePair> headers,
			List<NameValuePair> queryParts) throws IOException, URISyntaxException
	{
		return execute(HttpRequestMethods.DELETE, url, headers, queryParts,
				null);
	}

	/**
	 * A null requestEntity sends the POST without a body instead of failing.
	 */
	@Override
	public RestResponse post(URL url, List<NameValuePair> headers,
			List<NameValuePair> queryParts, AbstractHttpEntity requestEntity)
			throws IOException, URISyntaxException
	{
		return execute(HttpRequestMethods.POST, url, headers, queryParts,
				requestEntity);
	}

	@Override
	public RestResponse put(URL url, List<NameValuePair> headers,
			List<NameValuePair> queryParts, AbstractHttpEntity requestEntity)
			throws IOException, URISyntaxException
	{
		return execute(HttpRequestMethods.PUT, url, headers, queryParts,
				requestEntity);
	}

	/**
	 * Every status code produces a RestResponse, not only 200, while URI, transport and decoding
	 * failures propagate as exceptions.
	 */
	private static RestResponse execute(HttpRequestMethods requestMethod,
			URL action, List<NameValuePair> headers,
			List<NameValuePair> queryParts, AbstractHttpEntity requestEntity)
					throws IOException, URISyntaxException
	{
		RestResponse response = null;
		BufferedReader rd = null;
		HttpRequestBase request = null;
		int connects = 0;
		// Stays -1 in the leave log when no body text was produced or the call threw.
		int responseLength = -1;
		Stopwatch watch = new Stopwatch();
		watch.start();
		try
		{
			// A null URL is logged as an error and rejected with IllegalArgumentException; the
			// finally block still runs and writes its leave log.
			if (action == null)
			{
				Logger.instance.e(TAG, DID_NOT_DEFINE_AN_ACTION);
				throw new IllegalArgumentException(DID_NOT_DEFINE_AN_ACTION);
			}
		
			connects = _connects.incrementAndGet();
			_operations.incrementAndGet();

			Logger.instance.d(TAG, "Enter execute, method: "
					+ requestMethod.toString() + ", connects: "
					+ connects + ", url: " + action);

			// Query parts are merged into the URL before any request object exists, so every
			// method carries them in its URI.
			URL url = attachParameters(action, queryParts);
			switch (requestMethod)
			{
			case GET:
				request = new HttpGet();
				request.setURI(url.toURI());
				attachHeaders(request, headers);
				// Added after the caller's headers with addHeader, so a caller-supplied
				// Accept-Encoding is sent as well and not replaced.
				request.addHeader("Accept-Encoding", ACCEPT_ENCODING_GZIP);
				break;
			case DELETE:
				request = new HttpDelete();
				request.setURI(url.toURI());
				attachHeaders(request, headers);
				request.addHeader("Accept-Encoding", ACCEPT_ENCODING_GZIP);
				break;
			case POST:				
				request = new HttpPost();
				request.setURI(url.toURI());
				attachHeaders(request, headers);
				request.addHeader("Accept-Encoding", ACCEPT_ENCODING_GZIP);
				// Without an entity the POST goes out with no body.
				if (requestEntity != null)
				{
					((HttpPost) request).setEntity(requestEntity);
				}
				break;
			case PUT:				
				request = new HttpPut();
				request.setURI(url.toURI());
				attachHeaders(request, headers);
				request.addHeader("Accept-Encoding", ACCEPT_ENCODING_GZIP);
				if (requestEntity != null)
				{
					((HttpPut) request).setEntity(requestEntity);
				}
				break;
			// Any other enum value leaves request null, and the check below then throws
			// UnsupportedOperationException.
			default:
				break;
			}

			if (request == null)
			{
				throw new UnsupportedOperationException();
			}
			
			// A fresh client per call means the proxy parameter set next belongs to this request
			// only.
			HttpClient client = getHttpClient();

			if (_proxySettings != null)
			{
				HttpHost proxy = new HttpHost(_proxySettings.left,
						_proxySettings.right);

				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						proxy);
			}
			
			if (_activateContentLog)
			{				
				// Logged after the gzip header is added, so the log lists the caller's headers
				// followed by Accept-Encoding.
				final Header[] allHeaders = request.getAllHeaders();
				for (Header header : allHeaders)
				{
					Logger.instance.d(TAG, header.getName() + ":"
							+ header.getValue());
				}
			}

			HttpResponse httpResponse = client.execute(request);

			final HttpEntity httpEntity = httpResponse.getEntity();
			final StatusLine status = httpResponse.getStatusLine();

			// A missing status line is reported as status 0.
			int statusCode = 0;
			if (status != null)
			{
				statusCode = status.getStatusCode();
			}

			// Decoding is chosen from the declared Content-Encoding: a value containing gzip goes
			// through unzipToString and anything else through EntityUtils.toString. A null entity
			// always takes the plain branch and yields null data.
			if (isResultGZiped(httpEntity))
			{
				String data = null;
				if (httpEntity != null)
				{
					// No default charset is passed, so the entity's own charset or the library
					// default decides.
					data = unzipToString(httpEntity, null);
				}
				response = new RestResponse(data, statusCode);
			} else
			{
				String data = null;
				if (httpEntity != null)
				{
					data = EntityUtils.toString(httpEntity);					
				}

				response = new RestResponse(data, statusCode);
			}

			if (response.getResponseData() != null)
			{
				// Counts characters of the decoded text, not bytes received.
				responseLength = response.getResponseData().length();
			}

			if (_activateContentLog)
			{
				Logger.instance.d(TAG, "RestResponse: " + response.toString());
			}
		} finally
		{
			connects = _connects.decrementAndGet();
			watch.stop();

			Logger.instance.d(TAG, "Leave execute, connects: "
					+ connects + ", time: " + watch.getElapsedMilliseconds()
					+ ", length: " + responseLength + ", url: " + action);

			if (rd != null)
			{
				rd.close();
			}
		}
		return response;
	}

	private static HttpClient getHttpClient()
	{
		if (_ignoreCertificateErrors)
		{
			ClientConnectionManager clientConnectionManager = getClientConnectionManager();
			if (clientConnectionManager != null)
			{
				return new DefaultHttpClient(clientConnectionManager);
			}
		}
		return new DefaultHttpClient();
	}

	/**
	 * Registers https on port 443 with a socket factory from a custom SSL context, and plain http
	 * on port 80. Any exception during setup is swallowed and null is returned, which sends
	 * getHttpClient to its default client.
	 */
	private static ClientConnectionManager getClientConnectionManager()
	{
		ClientConnectionManager result = null;
		if (_ignoreCertificateErrors)
		{
			try
			{
				SSLContext ctx = SSLContext.getInstance("SSL");

				// Trust manager that checks the server's certificate against the platform's trust store
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init((KeyStore) null);
				// Takes the first trust manager of the platform's default factory, initialised
				// with the default key store; the server check below delegates to it.
				final X509TrustManager platformTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
				ctx.init(null, new TrustManager[] { new X509TrustManager()
				{
					public X509Certificate[] getAcceptedIssuers()
					{
						Logger.instance.d(TAG,
								"SSL error getAcceptedIssuers");
						return null;
					}

					// Client certificates are only logged; no exception is thrown, so any client
					// chain passes.
					public void checkClientTrusted(
							X509Certificate[] certs, String authType)
					{
						Logger.instance.d(TAG,
								"SSL error checkClientTrusted");
					}

					public void checkServerTrusted(
							X509Certificate[] certs, String authType) throws CertificateException
					{
						Logger.instance.d(TAG,
								"SSL error checkServerTrusted");
						// A chain the platform trust manager rejects still throws
						// CertificateException here and fails the handshake.
						platformTrustManager.checkServerTrusted(certs, authType);
					}
				} }, new SecureRandom());

				SSLSocketFactory sf = new SSLSocketFactory(ctx);
				Scheme httpsScheme = new Scheme("https", 443, sf);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(httpsScheme);
				schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory
						.getSocketFactory()));
				result = new BasicClientConnectionManager(
						schemeRegistry);
			} catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Picks the charset from the entity, then from defaultCharset, then from
	 * HTTP.DEFAULT_CONTENT_CHARSET; a null content stream yields an empty string.
	 */
	private static String unzipToString(final HttpEntity entity, final String defaultCharset)
			throws IOException
	{
		if (entity == null)
			throw new IllegalArgumentException("HTTP entity may not be null");	
		
		final InputStream instream = entity.getContent();
		String result = "";
		if (instream == null)
		{
			result = "";
		} else
		{
			// The declared length is that of the compressed body and only sizes the buffer; values
			// above Integer.MAX_VALUE are rejected before the int cast.
			if (entity.getContentLength() > Integer.MAX_VALUE)
			{
				throw new IllegalArgumentException(
						"HTTP entity too large to be buffered in memory");
			}
			int contentLength = (int) entity.getContentLength();
			// An unknown length of -1 gives an initial capacity of 4096 chars, and the buffer
			// grows on append as needed.
			if (contentLength < 0)
			{
				contentLength = 4096;
			}
			String charset = EntityUtils.getContentCharSet(entity);
			if (charset == null)
			{
				charset = defaultCharset;
			}
			if (charset == null)
			{
				charset = HTTP.DEFAULT_CONTENT_CHARSET;
			}
			// GZIPInputStream reads the gzip header as it is built, so a body that is not really
			// gzip fails here with an IOException.
			GZIPInputStream gzipIn = new GZIPInputStream(instream);			
			Reader reader = new InputStreamReader(gzipIn, charset);
			CharArrayBuffer buffer = new CharArrayBuffer(contentLength);
			try
			{
				// Copies at most 1024 chars per read until read returns -1; for example, 3000
				// decoded chars may arrive as reads of 1024, 1024 and 952.
				char[] tmp = new char[1024];
				int l;
				while ((l = reader.read(tmp)) != -1)
				{
					buffer.append(tmp, 0, l);
				}
			} finally
			{
				// Closing the reader also closes the gzip stream and the entity's content stream
				// beneath it.
				reader.close();
			}
			result = buffer.toString();
		}
		
		return result;		
	}

	/**
	 * Matches by case-sensitive substring, so gzip and x-gzip both count and GZIP does not. A null
	 * entity, a missing header or an empty value gives false.
	 */
	private static boolean isResultGZiped(final HttpEntity entity)
	{
		boolean result = false;
		if (entity == null)
		{
			return result;
		}
		final Header contentEncodingHeader = entity.getContentEncoding();
		if (contentEncodingHeader != null)
		{
			String headerValue = contentEncodingHeader.getValue();
			if (!StringUtils.IsNullOrEmpty(headerValue))
			{
				result = headerValue.contains(ACCEPT_ENCODING_GZIP);
			}
		}

		return result;
	}
	
	/**
	 * Appends each pair in list order, so duplicate names are all sent; a null list adds nothing.
	 */
	private static void attachHeaders(final HttpRequestBase request,
			final List<NameValuePair> headers)
	{
		if (headers != null)
		{
			for (NameValuePair nameValuePair : headers)
			{
				request.addHeader(nameValuePair.getName(),
						nameValuePair.getValue());
			}
		}
	}

	/**
	 * Hands the base URL and the query parts unchanged to URLBuilder and returns the URL it
	 * builds.
	 */
	private static URL attachParameters(final URL baseUrl,
			final List<NameValuePair> queryParts)
					throws MalformedURLException, UnsupportedEncodingException
	{
		URLBuilder urlBuilder = new URLBuilder(baseUrl);
		urlBuilder.addQueryParts(queryParts);
		return urlBuilder.getURL();
	}
}
