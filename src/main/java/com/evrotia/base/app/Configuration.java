/*
 * One switch for debug logging; here it always returns true.
 */
package com.evrotia.base.app;

/**
 * Build settings.
 */
public class Configuration {

	/**
	 * Whether YTLog.log writes debug entries.
	 */
	public static boolean getDebug() {
		return true;
	}
}
