/*
 * Static helpers used across the app, grouped by concern: checking and comparing time and login
 * strings, building paging URLs and sorted request parameters, checking connectivity, showing the
 * soft keyboard and toasts, turning dates into display text, sizing list and grid views to their
 * content, starting picker and camera screens, recording and playing audio, uploading files, and
 * posting status bar notifications. Most methods are stateless and take what they need as
 * arguments or from XiehouApplication. Three static fields hold shared state: one recorder, one
 * player and the notification manager. Recording must be started before it is stopped, and the
 * notification cancel methods only act once a notify method has stored the manager.
 */
package com.evrotia.base.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.ConfigSetting;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.UploadTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.StringUtils;
import com.evrotia.xiehou.MainActivity;
import com.weibo.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 通用类
 */
public class Commond {

	/**
	 * Log tag for the YTLog calls below.
	 */
	private static final String TAG = Commond.class.getSimpleName();

	/**
	 * Id for push notifications; kept apart from the running id so the two notifications can be
	 * shown and cancelled separately.
	 */
	private static int notification_id = 20172441;// 静态
	private static int notification_id_running = 20172442;// 静态
	/**
	 * Set by whichever notify method runs first and reused by the cancel methods; stays null until
	 * then.
	 */
	private static NotificationManager mNotificationManager;
	private static boolean isMediaCancel = false;

	/**
	 * True only when the first vararg is non-null and its runtime class is exactly cls; because
	 * getClass() is compared with ==, a subclass instance gives false, and so does an empty
	 * argument list.
	 */
	public static boolean isHasParams(Class cls, Object... objs) {
		return objs.length > 0 && objs[0] != null
				&& objs[0].getClass() == cls;
	}

	/**
	 * Measures a view that may not be laid out yet, so that getMeasuredHeight() can be read
	 * afterwards; a view without layout params gets full width and wrap-content height.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The parent spec is 0 with no padding, so the width spec comes from the child's own width
		// setting alone.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; wrap or match values fall to UNSPECIFIED,
		// so the child reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public static boolean checkLoginName(String strUserName) {
		// Returns true only when the name contains '@' and '.' after its first character and does
		// not match StringUtils.Reg_Email.
		return strUserName.indexOf("@") > 0 && strUserName.indexOf(".") > 0 && !Pattern.matches(StringUtils.Reg_Email, strUserName);
	}

	/**
	 * Accepts a non-empty string that matches StringUtils.Reg_Time, with the hour group read as
	 * group 1 and the minute group as group 2; empty or null input gives false.
	 */
	public static boolean checkTime(String strTime) {
		if (!TextUtils.isEmpty(strTime)) {
			if (Pattern.matches(StringUtils.Reg_Time, strTime)) {
				Pattern pt = Pattern.compile(StringUtils.Reg_Time);
				Matcher m = pt.matcher(strTime);
				if (m.matches()) {
					// Non-numeric groups would make parseInt throw NumberFormatException; the
					// bounds let hour 24 and minute 60 through.
					if (Integer.parseInt(m.group(1)) <= 24 && Integer.parseInt(m.group(2)) <= 60) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True when begin is not later than end, both in "H:mm" form within one day; equal times give
	 * true. Example: "08:30" and "09:00" give true, "09:30" and "09:00" give false. A missing or
	 * badly split value gives false, and a non-numeric part throws NumberFormatException.
	 */
	public static boolean compareTime(String begin, String end)
	{
		if (!TextUtils.isEmpty(begin) && begin.split(":").length == 2)
		{
			if (!TextUtils.isEmpty(end) && end.split(":").length == 2)
			{
				int beginHour = Integer.valueOf(begin.split(":")[0]);
				int beginMinute = Integer.valueOf(begin.split(":")[1]);
				
				int endHour = Integer.valueOf(end.split(":")[0]);
				int endMinute = Integer.valueOf(end.split(":")[1]);
				
				if (beginHour <= endHour)
				{
					// With equal hours the minutes decide; with an earlier begin hour the minutes
					// are not looked at.
					if (beginHour != endHour || beginMinute <= endMinute)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Login type code: 0 when the name matches the email pattern, 2 when it matches the number
	 * pattern, 1 otherwise; email is tested first.
	 */
	public static int getLoginType(String userName) {
		int type = 1;
		if (Pattern.matches(StringUtils.Reg_Email, userName)) {
			type = 0;
		} else if (Pattern.matches(StringUtils.Reg_Number, userName)) {
			type = 2;
		}
		return type;
	}

	/**
	 * Sets the paging parameter in a URL to nextPageId. Example with page "n": "list?a=1&n=3&b=2"
	 * and 4 gives "list?a=1&n=4&b=2"; "list" gives "list?n=4"; "list?a=1" gives "list?a=1&n=4".
	 */
	public static String makeNextPageUrl(String url, int nextPageId, String page) {
		String key = "&" + page + "=";
		String key2 = "?" + page + "=";

		// Checks the "&" form first, then the "?" form; both keys are the same length, so
		// key.length() below works for either.
		int index = url.indexOf(key);
		if (index < 1) {
			index = url.indexOf(key2);
			// When the parameter is absent it is appended, with '?' if the URL has no query yet;
			// index stays below 1, so the replace step is skipped.
			if (index < 1) {
				url = url + (url.indexOf('?') < 0 ? key2 : key) + nextPageId;
			}
		}

		if (index > 1) {
			try {
				// Only the value changes: its '?' or '&' and the parameters after it stay.
				int end = url.indexOf('&', index + 1);
				url = url.substring(0, index + key.length()) + nextPageId + (end < 0 ? "" : url.substring(end));
			} catch (Exception ex) {
				YTLog.error(TAG, "id error ex:" + ex);
			}
		}
		return url;
	}

	/**
	 * Same as above with "n" as the paging parameter name.
	 */
	public static String makeNextPageUrl(String url, int nextPageId) {
		return makeNextPageUrl(url, nextPageId, "n");
	}

	/**
	 * Merges newPair into names in place and returns the same list. A pair whose name exists with
	 * a different value replaces the first such entry, and the new pair goes to the end of the
	 * list, not to the old position; a pair with the same name and value leaves the list
	 * unchanged.
	 */
	public static ArrayList<BasicNameValuePair> makeNextPagePair(ArrayList<BasicNameValuePair> names, BasicNameValuePair... newPair) {
		for (BasicNameValuePair item : newPair) {
			boolean isHas = false;
			for (int i = 0; i < names.size(); i++) {
				BasicNameValuePair current = names.get(i);
				if (current.getName().equals(item.getName())) {
					isHas = true;
					if (!current.getValue().equals(item.getValue())) {
						names.remove(current);
						names.add(item);
					}
					break;
				}
			}
			if (!isHas) {
				names.add(item);
			}
		}
		return names;
	}

	/**
	 * Sorts the given list in place by name, ignoring case, and returns it; null is returned as
	 * null.
	 */
	public static List<BasicNameValuePair> getSortPostParams(List<BasicNameValuePair> postParams) {
		if (postParams != null) {
			Collections.sort(postParams, new Comparator<BasicNameValuePair>() {
				@Override
				public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});
		}

		return postParams;
	}

	public static String getSortGetUrl(String url, List<BasicNameValuePair> postParams) {
		return getSortGetUrl(url, postParams, true);
	}

	/**
	 * Appends each value, URI-encoded, as a path segment; names are dropped. Example: "api",
	 * [(b,"x y"),(a,"1")] sorted gives "api/1/x%20y". With isOrderAsc false the list order is
	 * kept, and sorting changes the caller's list.
	 */
	public static String getSortGetUrl(String url, List<BasicNameValuePair> postParams, boolean isOrderAsc) {
		if (isOrderAsc)
		{
			postParams = getSortPostParams(postParams);
		}

		if (postParams != null && postParams.size() > 0) {
			for (BasicNameValuePair item : postParams) {
				url += "/" + Uri.encode(item.getValue());
			}
		}

		return url;
	}

	/**
	 * Joins pairs as "name:value" separated by commas, e.g. "a:1,b:2"; the leading comma from the
	 * loop is removed, and null or empty input gives "".
	 */
	public static String getPostParamsString(List<BasicNameValuePair> postParams) {
		String s = "";

		if (postParams != null) {
			for (BasicNameValuePair item : postParams) {
				s += "," + item.getName() + ":" + item.getValue();
			}
		}

		return !TextUtils.isEmpty(s) ? s.substring(1) : "";
	}
	
	/**
	 * Returns the active network's extra info string, or null when no network is active.
	 */
	public static String getNetworkType(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null)
			return activeNetInfo.getExtraInfo(); 
		else
			return null;
	}

	/**
	 * Returns at once; when neither Wi-Fi nor mobile is connected or connecting it also shows a
	 * dialog offering the Wi-Fi settings screen, so false can be returned while that dialog is
	 * still open.
	 */
	public static boolean checkNetWorkStatus(final Activity activity) {
		boolean netSataus = false;
		ConnectivityManager con = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		// A device without mobile radio has no mobile network info.
		NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean internet = mobile != null && mobile.isConnectedOrConnecting();
		if (internet || wifi) {
			netSataus = true;
		}

		if (!netSataus) {
			AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
			b.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();

		}
		return netSataus;
	}

	/**
	 * Same test as checkNetWorkStatus but with the application context and no dialog, so it can be
	 * called without an activity.
	 */
	public static boolean isNetworkConnect() {
		ConnectivityManager con = (ConnectivityManager) XiehouApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean internet = mobile != null && mobile.isConnectedOrConnecting();
		if (internet || wifi) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the app's versionName, or "unknown" when package info cannot be read.
	 */
	public static String VersonGet(Context context) {
		String VersionID = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (info == null) {
				VersionID = "unknown";
			} else {
				VersionID = info.versionName;
			}
		} catch (Exception e) {
			VersionID = "unknown";
			YTLog.error(TAG, "Commond  ex:" + e);
		}
		return VersionID;
	}

	public static void getMinimize(Context context) {
		// 通过隐式意图调用系统Home，即最小化
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK is needed when the context is not an activity, such as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}

	/**
	 * 流转换成string
	 * 
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		// Lines are appended without separators, so "a\nb" becomes "ab"; the reader uses the
		// platform default charset.
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// A read error ends the loop quietly and the text read so far is returned; the stream
			// is closed in every case.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				YTLog.error(TAG, "convertStreamToString()  ex:" + e);
			}
		}
		return sb.toString();
	}

	/**
	 * The display soft input.
	 * 
	 * @param activity
	 *            the activity
	 */
	public static void showSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard, so a call while it is already showing can hide it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Hide soft input.
	 * 
	 * @param activity
	 *            the activity
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// Hiding needs a window token from a focused view; with nothing focused the call does
		// nothing.
		if (focus == null) {
			return;
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * showinfo
	 * 
	 * @param showmsg
	 *            the showmsg
	 */
	public static void showInfo(String showmsg) {
		// Uses the application context, so it works without an activity at hand.
		showInfo(XiehouApplication.mContext, showmsg, false);
	}

	public static void showInfo(Context context, String showmsg) {
		showInfo(context, showmsg, false);
	}

	/**
	 * showinfo
	 * 
	 * @param context
	 *            the context
	 * @param showmsg
	 *            the showmsg
	 */
	public static void showInfo(Context context, String showmsg, Boolean isLong) {
		// isLong is a Boolean object; a null value would throw when unboxed here.
		if (isLong) {
			Toast.makeText(context, showmsg, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, showmsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 取得时间差值
	 * 
	 * @param date
	 * @return
	 */
	public static String getTimeSpan(Date date) {
		// Unit sizes in milliseconds; days is 86,400,000, which still fits in an int.
		final int second = 1000;
		final int minutes = second*60;
		final int hours = minutes*60;
		final int days = hours*24;
		
		String value = "3天前";
		
		Date nowDate = Calendar.getInstance().getTime();
		long longtime = nowDate.getTime() - date.getTime();
		
		// Differences of one second or less, including future dates, are raised to 1001 ms and
		// show as "1秒前".
		if (longtime <= second)
			longtime = second + 1;
		
		// Example: 90,000 ms is above minutes but below hours, giving 90000/60000 = 1, "1分钟前"; 2.5
		// days gives "2天前"; anything over three days shows "3天前".
		if (longtime > (days*3)) {
			value = "3天前";
		} else if (longtime > days) {
			value = (int) Math.floor(longtime / days) + "天前";
		} else if (longtime > hours) {
			value = (int) Math.floor(longtime / hours) + "小时前";
		} else if (longtime > minutes) {
			value = (int) Math.floor(longtime / minutes) + "分钟前";
		} else if (longtime > second) {
			value = (int) Math.floor(longtime / second) + "秒前";
		}else{
			value = "3天前";
		}
		return value;
	}

	/**
	 * 根据日期输出年龄
	 * 
	 * @param date
	 * @return
	 */
	public static String getAges(Date date) {
		// Subtracts only the year fields of the two dates; month and day are not compared.
		Date nowDate = Calendar.getInstance().getTime();
		return String.valueOf(nowDate.getYear() - date.getYear());
	}

	/**
	 * 根据输出性别
	 * 
	 * @param sex
	 * @return
	 */
	public static String getSex(int sex) {
		// 0 maps to male; any other value maps to female.
		return sex == 0 ? "男" : "女";
	}

	/**
	 * 根据日期输出星座
	 * 
	 * @param d
	 * @return
	 */
	public static String getStar(Date d) 
	{
		String value = "保密";
		// getMonth() counts from 0, so 1 is added to get 1 to 12.
		int month = d.getMonth() + 1;
		int date = d.getDate();

		// The ranges do not overlap, so at most one check sets the value; a month outside 1 to 12
		// keeps "保密". Example: month 3 day 21 matches only the 白羊座 check.
		if ((month == 1 && date >= 20) || (month == 2 && date <= 18))
			value = "水瓶座";
		if ((month == 2 && date >= 19) || (month == 3 && date <= 20))
			value = "双鱼座";
		if ((month == 3 && date >= 21) || (month == 4 && date <= 19))
			value = "白羊座";
		if ((month == 4 && date >= 20) || (month == 5 && date <= 20))
			value = "金牛座";
		if ((month == 5 && date >= 21) || (month == 6 && date <= 21))
			value = "双子座";
		if ((month == 6 && date >= 22) || (month == 7 && date <= 22))
			value = "巨蟹座";
		if ((month == 7 && date >= 23) || (month == 8 && date <= 22))
			value = "狮子座";
		if ((month == 8 && date >= 23) || (month == 9 && date <= 22))
			value = "处女座";
		if ((month == 9 && date >= 23) || (month == 10 && date <= 22))
			value = "天秤座";
		if ((month == 10 && date >= 23) || (month == 11 && date <= 21))
			value = "天蝎座";
		if ((month == 11 && date >= 22) || (month == 12 && date <= 21))
			value = "人马座";
		if ((month == 12 && date >= 22) || (month == 1 && date <= 19))
			value = "摩羯座";

		return value;
	}

	/**
	 * 小图片
	 * 
	 * @param url
	 */
	public static String imageSmaller(String url) {
		// Inserts "_s" before the last dot, e.g. "pic/123.jpg" becomes "pic/123_s.jpg"; without a
		// dot the string is returned unchanged.
		int i = url.lastIndexOf(".");
		if (i > -1) {
			url = url.substring(0, i) + "_s" + url.substring(i);
		}
		return url;
	}

	/**
	 * 大图片
	 * 
	 * @param url
	 * @return
	 */
	public static String imageBigger(String url) {
		// Same as imageSmaller with "_l", e.g. "pic/123.jpg" becomes "pic/123_l.jpg".
		int i = url.lastIndexOf(".");
		if (i > -1) {
			url = url.substring(0, i) + "_l" + url.substring(i);
		}
		return url;
	}

	/**
	 * 取得宽度
	 * 
	 * @param context
	 * @return
	 */
	public static int GetW(Context context) {
		// Full display width in pixels from the default display's metrics.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		wMgr.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 取得高度
	 * 
	 * @param context
	 * @return
	 */
	public static int GetH(Context context) {
		// Full display height in pixels, read the same way as GetW.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		wMgr.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 动态更新ListView 高度
	 * 
	 * @param listView
	 */
	@SuppressWarnings("deprecation")
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Each row view is built fresh with no recycled view and measured with 0 specs, which are
		// UNSPECIFIED, so each row reports its natural height.
		int totalHeight = 0;
		final int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// ListView 的item产生一个view
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// The list must already have layout params; example: 3 rows of 50 px with a 2 px divider
		// give 150 + 2*2 = 154 px.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There is one divider between each pair of rows, i.e. count - 1 dividers (none when empty).
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		listView.setLayoutParams(params);
	}

	/**
	 * 动态更新GridView 高度
	 * 
	 * @param gridView
	 */
	@SuppressWarnings("deprecation")
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int columnCount) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		final int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Example: 7 items in 3 columns measure items 0, 3 and 6; at 100 px each the grid
			// becomes 3*110 = 330 px. A columnCount of 0 throws ArithmeticException here.
			if (i % columnCount == 0) {
				// ListView 的item产生一个view
				View listItem = listAdapter.getView(i, null, gridView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight() + 10; // 统计所有子项的总高度
			}
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}

	/**
	 * Request codes for startActivityForResult; callers match them in onActivityResult to tell
	 * which screen returned.
	 */
	public final static int TAKE_PHOTO = 1;
	public final static int TAKE_CAMERA = 2;
	public final static int PICTURE_CUT = 3;
	public final static int EDIT_MYINFO = 4;

	/**
	 * Opens a chooser for any image content; the result comes back with TAKE_PHOTO.
	 */
	public static void takePhoto(Activity activity) {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		/* 取得相片后返回本画面 */
		activity.startActivityForResult(Intent.createChooser(intent, "请选择要上传的文件"), TAKE_PHOTO);
	}

	public static void takeCamera(Activity activity, String PhotoPath) {
		Intent intent = new Intent();
		/* 调用手机的拍照功能 */
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the picture to the file at PhotoPath; the result comes back with
		// TAKE_CAMERA.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PhotoPath)));
		activity.startActivityForResult(Intent.createChooser(intent, "请选择拍照"), TAKE_CAMERA);
	}

	/*
	 * 声音管理
	 * -------------------------------------------------------------------------
	 */
	public static MediaRecorder mMediaRecorder;
	/**
	 * Shared player; at most one clip is held at a time, and it is released on completion, on
	 * error or when the next clip starts.
	 */
	public static MediaPlayer mMediaPlayer;

	/**
	 * 开始录音
	 * 
	 * @param mRecorderFile
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static void takeRecordStart(final File mRecorderFile) throws IllegalStateException, IOException {
		// Only one recorder exists at a time; a call while recording does nothing and its file
		// argument is ignored.
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
			// MediaRecorder needs source, then format, then encoder and output file set in this
			// order before prepare(), or it throws IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(mRecorderFile.getAbsolutePath());
			mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener()
			{
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
				}
			});
			
			boolean started = false;
			try {
				// An exception from prepare or start reaches the caller after the finally block.
				mMediaRecorder.prepare();

				mMediaRecorder.start();
				started = true;
			} finally {
				// A take that failed to start leaves no recorder behind, so the next one can start.
				if (!started) {
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
			}
			
			YTLog.log(TAG, "开始录音 " + mRecorderFile.getAbsolutePath());
		}
	}

	/**
	 * 停止录音
	 */
	public static void takeRecordStop() {
		// Does nothing when no recording is running.
		if (mMediaRecorder != null) {
			try {
				// stop throws when nothing was recorded yet, e.g. right after start.
				mMediaRecorder.stop();
			} finally {
				// The recorder is released even when stop throws, but that exception still reaches
				// the caller.
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			YTLog.log(TAG, "停止录音 ");
		}
	}

	/**
	 * 播放录音
	 * 
	 * @param context
	 * @param uri
	 * @param callbacker
	 */
	public static void takeAudioPlay(Context context, Uri uri, final Callbacker callbacker) {
		try {
			// Any current playback is stopped and its player released first, so only one clip plays.
			takeAudioStop();
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = MediaPlayer.create(context, uri);
			mMediaPlayer.setLooping(false);// 不循环播放
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases and clears the shared player before calling back, so the callback
					// sees no player held.
					mMediaPlayer.release();
					mMediaPlayer = null;
					YTLog.log(TAG, "播放录音完成");
					if (callbacker != null) {
						callbacker.doCallback(true);
					}
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mMediaPlayer.release();
					mMediaPlayer = null;
					YTLog.log(TAG, "播放录音异常");
					return false;
				}
			});
			mMediaPlayer.start();
			YTLog.log(TAG, "播放录音开始");
		} catch (Exception e) {
			YTLog.error(TAG, "ex:", e);
		}
	}

	/**
	 * 停止播放录音
	 */
	public static void takeAudioStop() {
		// Only stops a clip that is playing; the player is kept until the next play or its
		// completion.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	/*
	 * 文件上传
	 * -------------------------------------------------------------------------
	 */
	/**
	 * 文件上传
	 * 
	 * @param file
	 *            文件
	 * @param k
	 * @param c
	 */
	public static void fileUpload(File file, String k, int c, final boolean isImage, final Callbacker callback) {
		if (file.exists() && file.isFile()) {
			TaskParams params = new TaskParams();
			params.put("uid", XiehouApplication.uid);
			params.put("e", XiehouApplication.e);
			params.put("n", "media");
			if (!TextUtils.isEmpty(k)) {
				params.put("k", k);
			}
			params.put("c", String.valueOf(c));

			try {
				File compressFile = file;
				if (isImage) {
					// The compressed copy is uploaded instead of the original.
					compressFile = XiehouApplication.mImageLoader.getImageManager().compressImage(file, 90);
				}
				if (compressFile.exists() && compressFile.isFile()) {
					UploadTask task = new UploadTask(compressFile);
					task.execute(params);
					task.setListener(new TaskAdapter() {
						@Override
						public void loading(boolean isShow) {
						}

						@Override
						public void onFailed(GenericTask task) {
							super.onFailed(task);
							Commond.showInfo("上传文件失败");
						}

						@Override
						public void onPostExecute(GenericTask task, TaskResult result) {
							super.onPostExecute(task, result);
							// Only an OK result whose data is a JSONObject with a "p" value
							// reaches the callback; other replies end silently.
							if (result == TaskResult.OK && task.getDataInfo() instanceof JSONObject) {
								JSONObject json = (JSONObject) task.getDataInfo();
								if (StringUtils.isJsonHasValue(json, "p")) {
									String file = json.optString("p");
									YTLog.log(TAG, "服务器返回文件路径:" + file);
									if (callback != null) {
										callback.doCallback(file);
									}
								}
							}
						}
					});
				}
			} catch (IOException e) {
				YTLog.error(TAG, "ex:", e);
				Commond.showInfo("上传文件失败");
			}
		}
	}

	/*
	 * 标题栏通知
	 * -------------------------------------------------------------------------
	 */
	/**
	 * 正在后台运行
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void notificationRunning(Context context) {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.notification_icon;
		CharSequence tickerText = "邂逅";
		long when = System.currentTimeMillis();
		Notification mNotification = new Notification(icon, tickerText, when);
		CharSequence contentTitle = "邂逅";
		CharSequence contentText = "正在后台运行";

		int pageSt = Preferences.getCacheInt(context, "pageset");

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("pageSt", pageSt);
		// Both notify methods use request code 0 for the same activity with FLAG_UPDATE_CURRENT,
		// so they share one PendingIntent and the pageSt of the latest call applies to both
		// notifications.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.notification_icon;

		// Reposting with the same id replaces the earlier running notification instead of adding
		// another.
		mNotificationManager.notify(notification_id_running, mNotification);
	}

	/**
	 * 通知
	 * 
	 * @param context
	 * @param shortTitle
	 *            短标题
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	@SuppressWarnings("deprecation")
	public static void notificationPush(Context context, String shortTitle, String title, String content) {
		ConfigSetting config = RuntimeService.getInstance().mConfig;
		// Both halves are read by position, so the span string must contain a "-"; each non-empty
		// half must contain a ":" with numbers on both sides.
		String begin = config.notify.Mutespan.split("-")[0];
		String end = config.notify.Mutespan.split("-")[1];
		int beginHour = 0;
		int beginMinute = 0;
		int endHour = 0;
		int endMinute = 0;
		if (!TextUtils.isEmpty(begin))
		{
			beginHour = Integer.valueOf(begin.split(":")[0]);
			beginMinute = Integer.valueOf(begin.split(":")[1]);
		}
		
		if (!TextUtils.isEmpty(end))
		{
			endHour = Integer.valueOf(end.split(":")[0]);
			endMinute = Integer.valueOf(end.split(":")[1]);
		}
		
		Date now = Calendar.getInstance().getTime();
		int nowHour = now.getHours();
		int nowMinute = now.getMinutes();
		
		boolean isSetTime = false;
		boolean isOnTime = false;
		
		// The span only counts when both hours are above 0, so a span starting at hour 0 is
		// treated as unset. A set span mutes the push while now is inside it.
		if (beginHour > 0 && endHour > 0)
		{
			isSetTime = true;
			// Times are compared as minutes since midnight. Example: "22:00-23:30" at 22:45 gives
			// 1320 <= 1365 <= 1410, so the push is muted.
			if (beginHour * 60 + beginMinute <= nowHour * 60 + nowMinute && endHour * 60 + endMinute >= nowHour * 60 + nowMinute) {
				isOnTime = true;
			}
		}
		
		if (!config.notify.Enable || (isSetTime && isOnTime)) 
		{
			return;
		}

		try {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			int icon = R.drawable.notification_icon;
			CharSequence tickerText = shortTitle;
			long when = System.currentTimeMillis();
			Notification mNotification = new Notification(icon, tickerText, when);

			Intent notificationIntent = new Intent(context, MainActivity.class);
			// The push always opens MainActivity with pageSt 2.
			notificationIntent.putExtra("pageSt", 2);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setLatestEventInfo(context, title, content, contentIntent);
			// FLAG_AUTO_CANCEL removes the notification when it is tapped.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.icon = R.drawable.notification_icon;
			if (config.notify.Ringing)
			{
				mNotification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			
			if (config.notify.Shake)
			{
				// The pattern alternates off and on times in ms: wait 1 s, vibrate 1 s, pause 1 s,
				// vibrate 1 s.
				mNotification.vibrate = new long[] { 1000, 1000, 1000, 1000 };
			}
			
			// All pushes share one id, so a new push replaces the previous one.
			mNotificationManager.notify(notification_id, mNotification);
		} catch (Exception e) {
			YTLog.error(TAG, "ex:", e);
		}
	}

	/**
	 * Cancels the push notification; does nothing if no notify method has run yet in this process.
	 */
	public static void notificationStop() {
		try {
			if (mNotificationManager != null) {
				mNotificationManager.cancel(notification_id);
			}
		} catch (Exception e) {
			YTLog.error(TAG, "ex:", e);
		}

	}

	/**
	 * Cancels the running notification under the same condition as notificationStop.
	 */
	public static void notificationStopRunning() {
		try {
			if (mNotificationManager != null) {
				mNotificationManager.cancel(notification_id_running);
			}
		} catch (Exception e) {
			YTLog.error(TAG, "ex:", e);
		}
	}

	/*
	 * GPS
	 * -------------------------------------------------------------------------
	 */
	/**
	 * 检查GPS或网络定位是否可用
	 * 
	 * @return
	 */
	public static boolean openGps() {
		// True when either the GPS or the network location provider is enabled; GPS is checked
		// first and only the first match is logged.
		boolean status = false;
		LocationManager manager = (LocationManager) XiehouApplication.mContext.getSystemService(Context.LOCATION_SERVICE);

		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			status = true;
			YTLog.log(TAG, "GPS正在使用GPS_PROVIDER模式");
		} else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			status = true;
			YTLog.log(TAG, "GPS正在使用NETWORK_PROVIDER模式");
		}
		return status;
	}

}
