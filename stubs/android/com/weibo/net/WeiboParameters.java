/*
 * Stand-in for com.weibo.net.WeiboParameters of the Sina Weibo Android SDK (not available here).
 * Written from this app's calls: new WeiboParameters() and add(key, value); Weibo.request encodes
 * them.
 */
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {

	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	/**
	 * "k1=v1&k2=v2", URL-encoded in UTF-8, in the order added. A null value is sent empty.
	 */
	String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < mKeys.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				String value = mValues.get(i) == null ? "" : mValues.get(i);
				sb.append(URLEncoder.encode(mKeys.get(i), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
