/*
 * Maps a few short screen names to their activity classes so callers can look up a class by name.
 * The map is static and is filled when an instance is constructed, so lookups made before the
 * first getInstance() call or constructor call find nothing.
 */
package com.evrotia.base.util;

import com.evrotia.xiehou.ChatActivity;
import com.evrotia.xiehou.FriendsActivity;
import com.evrotia.xiehou.MyInfoActivity;
import com.evrotia.xiehou.NearbyActivity;
import com.evrotia.xiehou.SettingActivity;

import java.util.HashMap;

public class ActivityManageUtils {
	private static final String TAG = ActivityManageUtils.class.getSimpleName();
	private static ActivityManageUtils instance;
	/**
	 * Shared by every instance; keys are the plain simple names, e.g. "ChatActivity", not the
	 * intent action strings.
	 */
	private static final HashMap<String, Class> ACTIVITY_CLASS = new HashMap<String, Class>();
	/**
	 * Each construction puts the same five entries again; HashMap.put replaces equal keys, so the
	 * map keeps five entries however many instances exist.
	 */
	public ActivityManageUtils() {
		super();
		
		ACTIVITY_CLASS.put("NearbyActivity", NearbyActivity.class);
		ACTIVITY_CLASS.put("ChatActivity", ChatActivity.class);
		ACTIVITY_CLASS.put("FriendsActivity", FriendsActivity.class);
		ACTIVITY_CLASS.put("MyInfoActivity", MyInfoActivity.class);
		ACTIVITY_CLASS.put("SettingActivity", SettingActivity.class);
	}

	/**
	 * Lazily creates the single instance on first use, which is also what fills the map.
	 */
	public static ActivityManageUtils getInstance() {
		if (instance == null) {
			instance = new ActivityManageUtils();
		}
		return instance;
	}

	public boolean contains(String name) {
		return ACTIVITY_CLASS.containsKey(name);
	}

	/**
	 * Returns null for a name that was never registered; check with contains() first when null is
	 * not acceptable.
	 */
	public Class getActivityClass(String name) {
		return ACTIVITY_CLASS.get(name);
	}

}
