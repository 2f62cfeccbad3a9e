/*
 * Stand-in for com.weibo.net.WeiboException of the Sina Weibo Android SDK (not available here):
 * a failed Weibo API request. The app only reads getMessage().
 */
package com.weibo.net;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message, Throwable cause) {
		super(message, cause);
	}
}
