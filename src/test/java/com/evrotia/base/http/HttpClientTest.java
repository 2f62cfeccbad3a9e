/*
 * Runs HttpClient against an in-process com.sun.net.httpserver server on a free loopback port,
 * started once for the class. The login path sets two cookies, which the client must copy into
 * XiehouApplication.uid and e and send back on later requests. The echo path returns the method,
 * Cookie header, raw query and body joined with bars, so one split shows how each verb encoded its
 * pairs. The missing path checks that a non-2xx status surfaces as HttpException.
 */
package com.evrotia.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.error.HttpException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * HttpClient against a small server: "/login" sets the session cookies, "/echo" answers with the
 * method, the Cookie header and the form it got, "/missing" answers 404.
 */
public class HttpClientTest {

	private static HttpServer server;

	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			int status = 200;
			String body = "";
			if (path.equals("/login")) {
				exchange.getResponseHeaders().add("Set-Cookie", "uid=42; Path=/");
				exchange.getResponseHeaders().add("Set-Cookie", "e=key42; Path=/");
			} else if (path.equals("/echo")) {
				String cookie = exchange.getRequestHeaders().getFirst("Cookie");
				body = exchange.getRequestMethod() + "|" + (cookie == null ? "" : cookie) + "|"
						+ exchange.getRequestURI().getRawQuery() + "|" + read(exchange.getRequestBody());
			} else {
				status = 404;
			}
			byte[] bytes = body.getBytes("UTF-8");
			// HttpServer takes -1 as no body, while 0 would mean chunked, so an empty body must be
			// sent as -1.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void loginCookiesMakeTheSessionUntilCleared() throws Exception {
		HttpClient client = new HttpClient();
		// The login state is cleared first so the asserts prove the values came from this login's
		// cookies.
		XiehouApplication.uid = 0;
		XiehouApplication.e = "";

		client.post(base + "login", pairs("name", "a"));
		assertEquals(42, XiehouApplication.uid);
		assertEquals("key42", XiehouApplication.e);

		// Splitting with limit -1 keeps trailing empty fields, so the array always has four parts
		// even when the body is empty.
		String[] put = client.put(base + "echo", pairs("n", "邂 逅", "k", "1")).asString().split("\\|", -1);
		// The cookies are compared as a set, since their order in the header is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("uid=42", "e=key42")), new HashSet<String>(Arrays.asList(put[1].split("; "))));
		// PUT sends the pairs as a UTF-8 form body and no query; the space becomes + and each
		// Chinese character becomes three percent-escaped bytes.
		assertEquals("PUT null n=%E9%82%82+%E9%80%85&k=1", put[0] + " " + put[2] + " " + put[3]);
		String[] get = client.get(base + "echo", pairs("a", "1", "b", "x/y")).asString().split("\\|", -1);
		// GET puts the pairs in the query, escaping the slash, and sends an empty body.
		assertEquals("GET a=1&b=x%2Fy ", get[0] + " " + get[2] + " " + get[3]);

		// After clearCookies the DELETE carries no Cookie header, so the second field is empty.
		client.clearCookies();
		assertEquals("DELETE||null|", client.delete(base + "echo").asString());
	}

	@Test
	public void statusNot2xxThrowsWithIt() {
		try {
			new HttpClient().get(base + "missing");
			fail();
		} catch (HttpException e) {
			assertEquals(404, e.getStatusCode());
		}
	}

	/**
	 * Turns alternating names and values into pairs; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static ArrayList<BasicNameValuePair> pairs(String... namesAndValues) {
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return pairs;
	}

	/**
	 * Reads the whole request body as UTF-8 for the echo.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}
