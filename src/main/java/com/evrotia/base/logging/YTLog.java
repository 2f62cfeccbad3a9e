/*
 * Static wrappers over Android's Log at four levels, plus debug-only helpers. Each level method
 * logs the message if it is non-null. If a Throwable is given, it then logs a second line holding
 * the Throwable's message, or its toString when that message is null; no stack trace is written.
 * The two-argument forms pass a null Throwable. The log and fileWrite methods do nothing unless
 * DEBUG is true.
 */
package com.evrotia.base.logging;

import android.util.Log;

import com.evrotia.base.app.Configuration;
import com.evrotia.base.util.FileUtils;

public class YTLog
{

	/**
	 * Read once from Configuration when the class loads; it is public and non-final, so it can be
	 * changed at runtime, and the level methods ignore it.
	 */
	public static boolean DEBUG = Configuration.getDebug();

	public static void debug(String TAG, String message)
	{
		debug(TAG, message, null);
	}

	public static void debug(String TAG, String message, Throwable e)
	{
		if (message != null)
		{
			Log.d(TAG, message);
		}
		if (e != null)
		{
			Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	public static void info(String TAG, String message)
	{
		info(TAG, message, null);
	}

	public static void info(String TAG, String message, Throwable e)
	{
		if (message != null)
		{
			Log.i(TAG, message);
		}
		if (e != null)
		{
			Log.i(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	public static void warn(String TAG, String message)
	{
		warn(TAG, message, null);
	}

	public static void warn(String TAG, String message, Throwable e)
	{
		if (message != null)
		{
			Log.w(TAG, message);
		}
		if (e != null)
		{
			Log.w(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	public static void error(String TAG, String message)
	{
		error(TAG, message, null);
	}

	public static void error(String TAG, String message, Throwable e)
	{
		if (message != null)
		{
			Log.e(TAG, message);
		}
		if (e != null)
		{
			Log.e(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	public static void log(String TAG, String message)
	{
		if (!DEBUG)
		{
			return;
		}
		if (message != null)
		{
			Log.d(TAG, message);
		}
	}

	public static void log(String TAG, String name, String message)
	{
		if (!DEBUG)
		{
			return;
		}
		if (message != null)
		{
			Log.d(TAG, name + "\r\n" + message);
		}
	}

	public static void fileWrite(String fileName, String message)
	{
		if (!DEBUG)
		{
			return;
		}
		if (message != null)
		{
			// Path is a fixed folder plus the name and ".txt", e.g. fileName "chat" writes
			// /sdcard/3GNao/chat.txt.
			FileUtils.writeFile("/sdcard/3GNao/" + fileName + ".txt", message);
		}
	}
}
