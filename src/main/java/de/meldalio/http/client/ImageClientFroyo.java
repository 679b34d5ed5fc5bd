/*
 * Downloads an image with one HTTP GET per call on a new Apache HttpClient, and returns the status
 * code plus the body bytes only when the status is 200. Proxy and certificate settings live in
 * static fields, so every instance shares them and they apply to every request made after they are
 * set. getImage asks getHttpClient for a client; once ignoreCertificateErrors has run, that client
 * sits on a custom connection manager if one can be built. Two static counters track calls in
 * flight and calls started, and each call logs its entry and, in a finally block, its elapsed time
 * and body length.
 */
package de.meldalio.http.client;

import de.meldalio.Stopwatch;
import de.meldalio.Tuple;
import de.meldalio.net.URLBuilder;
import de.meldalio.util.Log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class ImageClientFroyo implements IImageClient
{
	private static final String TAG = ImageClientFroyo.class.getName();

	/**
	 * Total number of getImage calls started since the class loaded; it is only incremented, and
	 * getOperations reads it.
	 */
	private static AtomicInteger _operations = new AtomicInteger(0);
	/**
	 * Number of getImage calls in flight across all instances; each log line shows the value right
	 * after it changes.
	 */
	private static AtomicInteger _connects = new AtomicInteger(0);
	/**
	 * One-way switch: only ignoreCertificateErrors sets it, and nothing here resets it to false.
	 */
	private static boolean _ignoreCertificateErrors = false;
	/**
	 * Proxy host and port, or null for a direct connection; it is read anew on each getImage call.
	 */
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
	 * Both counters change before any work, so a failure anywhere after that still reaches the
	 * finally block, which lowers the in-flight count once.
	 */
	@Override
	public ImageResponse getImage(URL action) throws MalformedURLException,
			IOException, URISyntaxException
	{
		ImageResponse response = null;

		HttpRequestBase request = null;
		int connects = 0;
		// Stays -1 in the leave log when the call returns early or throws before the body is read.
		int responseLength = -1;
		Stopwatch watch = new Stopwatch();
		watch.start();
		try
		{
			connects = _connects.incrementAndGet();
			_operations.incrementAndGet();

			Logger.instance.d(TAG, "Enter getImage, connects: "
					+ connects + ", url: " + action);

			// The URL is passed through URLBuilder first; toURI then throws URISyntaxException if
			// the result is not a valid URI.
			URL url = new URLBuilder(action).getURL();

			request = new HttpGet();

			request.setURI(url.toURI());

			// A new client is created per call, so the proxy parameter set below applies only to
			// this request's client.
			HttpClient client = getHttpClient();

			if (_proxySettings != null)
			{
				HttpHost proxy = new HttpHost(_proxySettings.left,
						_proxySettings.right);

				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						proxy);
			}

			response = new ImageResponse();

			HttpResponse httpResponse = client.execute(request);

			HttpEntity httpEntity = httpResponse.getEntity();
			StatusLine status = httpResponse.getStatusLine();

			// A missing status line yields 0, which is not 200, so such a response returns early
			// with no data.
			int statusCode = 0;
			if (status != null)
			{
				statusCode = status.getStatusCode();
			}
			response.setStatusCode(statusCode);

			// Only an exact 200 counts as success: a 404 or 304, for example, returns a response
			// carrying that code and no data, and responseLength stays -1.
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				Logger.instance
						.d(TAG,
								"Leave getImage with status code: "
										+ response.getStatusCode());

				return response;
			}

			// Reads the whole body into memory as one byte array.
			response.setResponseData(EntityUtils.toByteArray(httpEntity));

			responseLength = response.getResponseData().length;

		} finally
		{
			connects = _connects.decrementAndGet();
			watch.stop();

			Logger.instance.d(TAG, "Leave getImage, connects: "
					+ connects + ", time: " + watch.getElapsedMilliseconds()
					+ ", length: " + responseLength + ", url: " + action);
		}

		return response;
	}

	/**
	 * Falls back to a default client when the flag is off or when getClientConnectionManager
	 * returned null.
	 */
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
				// with the default key store; the custom manager below hands server checks to it.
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
						// Throws CertificateException whenever the platform trust manager rejects
						// the chain, so such a chain still fails the handshake even after
						// ignoreCertificateErrors has been called.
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
}
