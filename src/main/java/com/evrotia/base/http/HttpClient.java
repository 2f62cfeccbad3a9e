/*
 * request is the one path for every verb: it encodes the form, opens a connection, attaches stored
 * cookies, writes any body, then reads the status, saves new cookies and returns the whole body.
 * Both maps are concurrent because tasks call in from several pool threads at once, and
 * cancelRequest walks the in-flight map from yet another.
 */
package com.evrotia.base.http;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.error.HttpException;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's one HTTP session with its server: cookies the server sets are sent back on every
 * request until clearCookies. Form values go as application/x-www-form-urlencoded, in the query
 * for GET and in the body for POST and PUT. A reply whose status is not 2xx throws an
 * HttpException with that status.
 */
public class HttpClient {

	/**
	 * The server's base URL, e.g. http://127.0.0.1:8080/.
	 */
	private static final String SERVER = "xiehou.server";

	/**
	 * Name to value only; cookie attributes such as path and expiry are dropped, and a later
	 * cookie with the same name replaces the value.
	 */
	private final Map<String, String> mCookies = new ConcurrentHashMap<String, String>();

	/**
	 * Requests in flight and their URLs, for cancelRequest.
	 */
	private final Map<HttpURLConnection, String> mRequests = new ConcurrentHashMap<HttpURLConnection, String>();

	public String getFullUrl(String path) {
		return System.getProperty(SERVER, "http://127.0.0.1:8080/") + path;
	}

	public Response get(String url) throws HttpException {
		return request("GET", url, null);
	}

	public Response get(String url, ArrayList<BasicNameValuePair> params) throws HttpException {
		return request("GET", url, params);
	}

	public Response post(String url, ArrayList<BasicNameValuePair> params) throws HttpException {
		return request("POST", url, params);
	}

	public Response put(String url, ArrayList<BasicNameValuePair> params) throws HttpException {
		return request("PUT", url, params);
	}

	public Response delete(String url) throws HttpException {
		return request("DELETE", url, null);
	}

	/**
	 * Aborts every request in flight whose URL starts with action; each then throws.
	 */
	public void cancelRequest(String action) {
		for (Map.Entry<HttpURLConnection, String> request : mRequests.entrySet()) {
			// Matched against the full URL as request stored it, query included for GET, so action
			// must start with the same base.
			if (request.getValue().startsWith(action)) {
				request.getKey().disconnect();
			}
		}
	}

	public void clearCookies() {
		mCookies.clear();
	}

	private Response request(String method, String url, ArrayList<BasicNameValuePair> params) throws HttpException {
		HttpURLConnection connection = null;
		try {
			// A null list sends no form at all; an empty list gives "", which GET leaves off the
			// URL but POST and PUT send as an empty body.
			String form = params != null ? encode(params) : "";
			if (method.equals("GET") && form.length() > 0) {
				url += "?" + form;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Registered before connecting so cancelRequest can reach a request still in its
			// connect phase; finally removes it on every path.
			mRequests.put(connection, url);
			connection.setRequestMethod(method);
			if (!mCookies.isEmpty()) {
				StringBuilder cookie = new StringBuilder();
				for (Map.Entry<String, String> entry : mCookies.entrySet()) {
					// Joined into one header, e.g. a=1 and b=2 give "a=1; b=2", in whatever order
					// the map yields.
					cookie.append(cookie.length() > 0 ? "; " : "").append(entry.getKey()).append('=').append(entry.getValue());
				}
				connection.setRequestProperty("Cookie", cookie.toString());
			}
			if (params != null && !method.equals("GET")) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request and blocks for the reply; cookies are saved before
			// the status check, so a failing reply's Set-Cookie is still kept.
			int status = connection.getResponseCode();
			saveCookies(connection);
			if (status < 200 || status >= 300) {
				throw new HttpException(method + " " + url + ": " + status, status);
			}
			return new Response(status, read(connection.getInputStream()));
		} catch (IOException e) {
			// Any I/O failure, a cancel included, becomes an HttpException with status 0.
			throw new HttpException(method + " " + url, e);
		} finally {
			if (connection != null) {
				mRequests.remove(connection);
				connection.disconnect();
			}
		}
	}

	private void saveCookies(HttpURLConnection connection) {
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String value : header.getValue()) {
					saveCookie(value);
				}
			}
		}
	}

	/**
	 * Keeps the cookies one Set-Cookie header sets. The server's login and registration set "uid",
	 * the user's id, and "e", the session key; uploads, which go without cookies, send these two as
	 * form values.
	 */
	void saveCookie(String header) {
		// One header may hold several cookies; a uid that is not a number throws
		// NumberFormatException, which request's IOException catch does not turn into an
		// HttpException.
		for (HttpCookie cookie : HttpCookie.parse(header)) {
			mCookies.put(cookie.getName(), cookie.getValue());
			if ("uid".equals(cookie.getName())) {
				XiehouApplication.uid = Integer.parseInt(cookie.getValue());
			} else if ("e".equals(cookie.getName())) {
				XiehouApplication.e = cookie.getValue();
			}
		}
	}

	private static String encode(ArrayList<BasicNameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (BasicNameValuePair pair : params) {
			// Percent-encoded in UTF-8 with spaces as +; e.g. name "a b" and value "x&y" give
			// "a+b=x%26y".
			form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return form.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
