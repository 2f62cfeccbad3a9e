/*
 * Stand-in for com.weibo.net.Weibo of the Sina Weibo Android SDK (not available here). Written from
 * this app's calls. Sign-in is not rebuilt: authorize hands the listener a token at once. request
 * makes the real HTTP call to the Weibo API (reached through the JVM's proxy setting in runs and
 * tests) and returns the reply body.
 */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class Weibo {

	/**
	 * Base URL of the Weibo API; callers append the method path, e.g. "users/show.json".
	 */
	public static String SERVER = "http://api.weibo.com/2/";

	private static Weibo mInstance;

	private AccessToken mAccessToken;

	public static synchronized Weibo getInstance() {
		if (mInstance == null) {
			mInstance = new Weibo();
		}
		return mInstance;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	/**
	 * Without a sign-in dialog: the listener gets a new token at once, with its lifetime in seconds.
	 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/**
	 * Sends params as the query ("GET") or as a form body (other methods) and returns the body of a
	 * 200 reply. Any other status, or no connection, throws.
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod, AccessToken token)
			throws WeiboException {
		try {
			String query = params.encodeUrl();
			boolean isGet = "GET".equals(httpMethod);
			if (isGet && query.length() > 0) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setRequestMethod(httpMethod);
				if (token != null) {
					conn.setRequestProperty("Authorization", "OAuth2 " + token.getToken());
				}
				if (!isGet) {
					byte[] body = query.getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				int status = conn.getResponseCode();
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				String reply = read(in);
				if (status != HttpURLConnection.HTTP_OK) {
					throw new WeiboException("HTTP " + status + ": " + reply, null);
				}
				return reply;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new WeiboException(e.toString(), e);
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
