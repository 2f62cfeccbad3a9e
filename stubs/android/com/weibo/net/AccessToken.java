/*
 * Stand-in for com.weibo.net.AccessToken of the Sina Weibo Android SDK (not available here).
 * Written from this app's calls: new AccessToken(token, secret) and getToken().
 */
package com.weibo.net;

public class AccessToken {

	private String mToken;

	public AccessToken(String token, String secret) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}
}
