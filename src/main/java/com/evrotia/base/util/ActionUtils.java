/*
 * String constants used as intent action names; each value is "android.intent.action." followed by
 * a screen name, so an action here matches only where the same full string is declared.
 */
package com.evrotia.base.util;

public class ActionUtils {
	public final static String MainActivity = "android.intent.action.MainActivity";
	public final static String IndexActivity = "android.intent.action.IndexActivity";
	public final static String LoginActivity = "android.intent.action.LoginActivity";
	public final static String ChatActivity = "android.intent.action.ChatActivity";
	/**
	 * DefaultActivity carries exactly the same action string as IndexActivity, so an intent built
	 * with either constant resolves to the same target; changing one does not change the other.
	 */
	public final static String DefaultActivity = "android.intent.action.IndexActivity";
	public final static String ChattingActivity = "android.intent.action.ChattingActivity";
	public final static String GalleryActivity = "android.intent.action.GalleryActivity";

	public final static String NearbyActivity = "android.intent.action.NearbyActivity";

	public final static String FriendsListActivity = "android.intent.action.FriendsListActivity";
	public final static String FriendsFindActivity = "android.intent.action.FriendsFindActivity";
	public final static String FriendsActivity = "android.intent.action.FriendsActivity";

	public final static String MyInfoActivity = "android.intent.action.MyInfoActivity";
	public final static String AboutActivity = "android.intent.action.AboutActivity";
	public final static String SettingActivity = "android.intent.action.SettingActivity";
	public final static String SettingBlacklistDelete = "android.intent.action.SettingBlacklistDelete";

	public final static String PersonInfoActivity = "android.intent.action.PersonInfoActivity";
}
