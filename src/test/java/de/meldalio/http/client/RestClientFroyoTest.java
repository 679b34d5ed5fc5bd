package de.meldalio.http.client;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RestClientFroyoTest
{
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization")
					+ " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] data = body.getBytes(StandardCharsets.UTF_8);
			int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
			if (exchange.getRequestURI().getPath().equals("/zipped"))
			{
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped))
				{
					gzip.write(data);
				}
				data = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(status, data.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(data);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	@Test
	public void requestsCarryHeadersQueryAndBody() throws Exception
	{
		RestClientFroyo client = new RestClientFroyo();
		int operations = client.getOperations();
		RestResponse get = client.get(new URL(base + "/epg/channels"), Collections.<NameValuePair>singletonList(new BasicNameValuePair("Authorization", "Bearer t1")),
				Arrays.<NameValuePair>asList(new BasicNameValuePair("userType", "IPTV"), new BasicNameValuePair("q", "a b")));
		assertEquals(200, get.getStatusCode());
		assertEquals("GET /epg/channels?userType=IPTV&q=a+b Bearer t1 ", get.getResponseData());

		RestResponse post = client.post(new URL(base + "/oauth/token"), null, null,
				new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("grant_type", "password"), new BasicNameValuePair("username", "anna"))));
		assertEquals("POST /oauth/token null grant_type=password&username=anna", post.getResponseData());
		assertEquals(operations + 2, client.getOperations());
	}

	@Test
	public void gzipBodiesAreUnpackedAndErrorStatusesKeepTheirBody() throws Exception
	{
		RestClientFroyo client = new RestClientFroyo();
		assertEquals("DELETE /zipped null ", client.delete(new URL(base + "/zipped"), null, null).getResponseData());
		RestResponse missing = client.get(new URL(base + "/missing"), null, null);
		assertEquals(404, missing.getStatusCode());
		assertEquals("GET /missing null ", missing.getResponseData());
	}
}
