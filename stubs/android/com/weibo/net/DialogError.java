/*
 * Stand-in for com.weibo.net.DialogError of the Sina Weibo Android SDK (not available here): the
 * error an authorization dialog reports. The stand-in has no dialog, so nothing raises it; the app
 * only reads getMessage().
 */
package com.weibo.net;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
