/*
 * Reads and writes single values in Android SharedPreferences. Most operations come in three
 * forms. The plain form uses the file named by DEFAULT_KEY. The extKey form uses the key strKey +
 * "_" + extKey in that same file, so extKey 7 with "chatlist" gives "chatlist_7". The custom form
 * names the preferences file itself. The Default getters read the app's default shared preferences
 * instead. When context is null or strKey is empty, every method skips storage and returns a fixed
 * fallback.
 */
package com.evrotia.base.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class Preferences {
	public static final String DEFAULT_KEY = "xiehou";

	public static final String UserId_Key = "userid";
	public static final String UserName_Key = "username";
	public static final String UserPwd_Key = "password";// 保存用户输入的密码
	public static final String Social_Config_Key = "social_config";
	public static final String Social_User_Key = "social_user";
	public static final String Weibo_AccessToken_Key = "access_token";
	public static final String Weibo_ExpiresIn_Key = "expires_in";
	public static final String Gps_Key = "gps";
	public static final String Setting_Status_Key = "setting_status";
	public static final String NETWORK_TYPE = "network_type";
	public static final String DEBUG = "debug";
	public static final String PAGE_SET_KEY = "pageset";
	public static String Chatlist_Key = "chatlist";

	/**
	 * Only presence is checked, so a stored empty string or false still counts as present.
	 */
	public static boolean hasCacheKey(Context context, String strKey) {
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = context.getSharedPreferences(DEFAULT_KEY,
					Context.MODE_PRIVATE);
			return shared.contains(strKey);
		}
		return false;
	}

	/**
	 * Only context and strKey are checked; custom is passed to getSharedPreferences as given.
	 */
	public static boolean hasCacheKey(Context context, String custom,
			String strKey) {
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = context.getSharedPreferences(custom,
					Context.MODE_PRIVATE);
			return shared.contains(strKey);
		}
		return false;
	}

	public static void remove(Context context, String strKey) {
		remove(context, DEFAULT_KEY, strKey);
	}

	/**
	 * Java picks the most specific overload. A call whose third argument is statically a String
	 * therefore goes to the custom-file form: remove(ctx, "chatlist", "7") removes key "7" from
	 * file "chatlist", not "chatlist_7". The same applies to the getCacheStr, getCacheBoolean,
	 * getCacheInt and four-argument setter extKey forms.
	 */
	public static void remove(Context context, String strKey, Object extKey) {
		remove(context, DEFAULT_KEY, strKey + "_" + extKey);
	}

	public static void remove(Context context, String custom, String strKey) {
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = context.getSharedPreferences(custom,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.remove(strKey);
			// commit writes synchronously; removing an absent key leaves the file unchanged.
			editor.commit();
		}
	}

	public static String getCacheStr(Context context, String strKey) {
		return getCacheStr(context, DEFAULT_KEY, strKey);
	}

	public static String getCacheStr(Context context, String strKey,
			Object extKey) {
		return getCacheStr(context, DEFAULT_KEY, strKey + "_" + extKey);
	}

	public static String getCacheStr(Context context, String custom,
			String strKey) {
		String strValue = "";
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = context.getSharedPreferences(custom,
					Context.MODE_PRIVATE);
			// A missing key and a null context both yield "", so an absent key and a stored empty
			// string look alike; hasCacheKey tells them apart.
			strValue = shared.getString(strKey, "");
		}
		return strValue;
	}

	/**
	 * Reads the app's default preferences file, not the DEFAULT_KEY file, so values written by
	 * setCacheStr are not seen here.
	 */
	public static String getCacheDefaultStr(Context context, String strKey) {
		String strValue = "";
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = PreferenceManager
					.getDefaultSharedPreferences(context);
			strValue = shared.getString(strKey, "");
		}
		return strValue;

	}

	public static boolean getCacheBoolean(Context context, String strKey) {
		return getCacheBoolean(context, DEFAULT_KEY, strKey);
	}

	public static boolean getCacheBoolean(Context context, String strKey,
			Object extKey) {
		return getCacheBoolean(context, DEFAULT_KEY, strKey + "_" + extKey);
	}

	public static boolean getCacheBoolean(Context context, String custom,
			String strKey) {
		// A missing key and a null context both give true, not false.
		boolean bValue = true;
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = context.getSharedPreferences(custom,
					Context.MODE_PRIVATE);
			bValue = shared.getBoolean(strKey, true);
		}

		return bValue;
	}

	public static boolean getCacheDefaultBoolean(Context context, String strKey) {
		boolean bValue = true;
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = PreferenceManager
					.getDefaultSharedPreferences(context);
			bValue = shared.getBoolean(strKey, true);
		}

		return bValue;
	}

	public static int getCacheInt(Context context, String strKey) {
		return getCacheInt(context, DEFAULT_KEY, strKey);
	}

	public static int getCacheInt(Context context, String strKey, Object extKey) {
		return getCacheInt(context, DEFAULT_KEY, strKey + "_" + extKey);
	}

	public static int getCacheInt(Context context, String custom, String strKey) {
		// A missing key and a null context both give 0.
		int iValue = 0;
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = context.getSharedPreferences(custom,
					Context.MODE_PRIVATE);
			iValue = shared.getInt(strKey, 0);
		}

		return iValue;
	}

	public static int getCacheDefaultInt(Context context, String strKey) {
		int iValue = 0;
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = PreferenceManager
					.getDefaultSharedPreferences(context);
			iValue = shared.getInt(strKey, 0);
		}

		return iValue;
	}

	public static boolean setCacheStr(Context context, String strKey,
			String strValue) {
		return setCacheStr(context, DEFAULT_KEY, strKey, strValue);
	}

	public static boolean setCacheStr(Context context, String strKey,
			Object extKey, String strValue) {
		return setCacheStr(context, DEFAULT_KEY, strKey + "_" + extKey,
				strValue);
	}

	public static boolean setCacheStr(Context context, String custom,
			String strKey, String strValue) {
		boolean bRet = false;
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = context.getSharedPreferences(custom,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(strKey, strValue);
			// The result of commit is ignored, so true only means context and strKey passed the
			// checks.
			editor.commit();
			bRet = true;
		}

		return bRet;
	}

	public static boolean setCacheInt(Context context, String strKey, int nValue) {
		return setCacheInt(context, DEFAULT_KEY, strKey, nValue);
	}

	public static boolean setCacheInt(Context context, String strKey,
			Object extKey, int nValue) {
		return setCacheInt(context, DEFAULT_KEY, strKey + "_" + extKey, nValue);
	}

	public static boolean setCacheInt(Context context, String custom,
			String strKey, int nValue) {
		boolean bRet = false;
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = context.getSharedPreferences(custom,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt(strKey, nValue);
			editor.commit();
			bRet = true;
		}

		return bRet;
	}

	public static boolean setCacheBoolean(Context context, String strKey,
			Boolean bValue) {
		return setCacheBoolean(context, DEFAULT_KEY, strKey, bValue);
	}

	public static boolean setCacheBoolean(Context context, String strKey,
			Object extKey, Boolean bValue) {
		return setCacheBoolean(context, DEFAULT_KEY, strKey + "_" + extKey,
				bValue);
	}

	public static boolean setCacheBoolean(Context context, String custom,
			String strKey, Boolean bValue) {
		boolean bRet = false;
		if ((context != null) && (!TextUtils.isEmpty(strKey))) {
			SharedPreferences shared = context.getSharedPreferences(custom,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			// bValue is unboxed for putBoolean, so a null Boolean throws NullPointerException.
			editor.putBoolean(strKey, bValue);
			editor.commit();
			bRet = true;
		}

		return bRet;
	}
}
