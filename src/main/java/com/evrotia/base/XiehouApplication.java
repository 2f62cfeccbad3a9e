/*
 * Holds process-wide objects in static fields, which onCreate sets once, and a registry of
 * activities that exitApplication finishes together. Other classes reach the context, the API
 * object, the image loader and the login state through these statics, not through the Application
 * instance.
 */
package com.evrotia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evrotia.base.app.LazyImageLoader;
import com.evrotia.base.bll.Xiehou;
import com.weibo.net.Weibo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state. onCreate sets mContext first, since classes read it as they load
 * (FileUtils, RuntimeService), then mApi, which UrlUtiles needs when it loads, then the image
 * loader and the Weibo SDK.
 */
public class XiehouApplication extends Application {

	public static Context mContext;

	public static Xiehou mApi;

	public static LazyImageLoader mImageLoader;

	public static Weibo mWeibo;

	/**
	 * The logged-in user's id and session key, 0 and "" while nobody is logged in. HttpClient
	 * sets them from the cookies the login reply sets.
	 */
	public static int uid = 0;

	public static String e = "";

	public static boolean isLogin = false;

	/**
	 * The app's main screens, finished by exitApplication.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mApi = new Xiehou();
		mImageLoader = new LazyImageLoader();
		mWeibo = Weibo.getInstance();
	}

	/**
	 * Keeps a strong reference to the activity until exitApplication runs; registering the same
	 * activity twice lists it twice.
	 */
	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every registered activity in the order it was added, then empties the list so a
	 * later call finishes nothing more.
	 */
	public static void exitApplication() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
