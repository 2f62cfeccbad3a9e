/*
 * Holds process-wide session state: the cached user and config, stored in Preferences as JSON
 * keyed by uid, plus the current latitude and longitude. getPosition fills the coordinates from
 * the device location, else from the last saved "gps" entry, else from a PositionTask network
 * call, then saves them and passes them to a Callbacker; getDistance measures from them. quit,
 * quitHome and showLoginOut raise confirmation dialogs; logging out clears uid, the session
 * string, HTTP cookies and chat-room data before starting the index or login screen. Cache, dialog
 * and logout calls all go through mContext.
 */
package com.evrotia.base.bll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Callbacker;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.entity.ConfigSetting;
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.parsers.UserParser;
import com.evrotia.base.task.PositionTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.JSONUtils;
import com.evrotia.base.util.LocationUtils;
import com.evrotia.base.util.StringUtils;
import com.evrotia.xiehou.IndexActivity;
import com.evrotia.xiehou.LoginActivity;
import com.weibo.android.R;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeService {
	
	private static final String TAG = RuntimeService.class.getSimpleName();
	
	/**
	 * Created at class load. mUser and mConfig take XiehouApplication.uid from that moment; the
	 * login loads mConfig again for the user who logs in.
	 */
	private static RuntimeService instance = new RuntimeService();
	/**
	 * Instance initializers run in textual order, so mContext is set before mUser and mConfig read
	 * Preferences through it.
	 */
	private Context mContext = XiehouApplication.mContext;
	/**
	 * Null when uid was 0 or below at construction; nothing in this class reassigns it afterwards.
	 */
	public User mUser = getUser(XiehouApplication.uid);
	public ConfigSetting mConfig = getConfig(XiehouApplication.uid);
	
	/**
	 * Stay 0.0 until getPosition or updateWithNewLocation sets them, and getDistance uses whatever
	 * they hold at that moment.
	 */
	private double lat = 0.0;
	private double lng = 0.0;
	
	
	public static RuntimeService getInstance() {
		if(instance == null){
			instance = new RuntimeService();
		}
		return instance;
	}
	
	/**
	 * Private so callers go through getInstance; the field initializers above do all the loading.
	 */
	private RuntimeService() {
	}
	

	public Context getContext() {
		return mContext;
	}
	
	public void setContext(Context context) {
		this.mContext = context;		
	}	
	
	/**
	 * Only starts the position lookup, so the callback may run later, once the network task
	 * finishes.
	 */
	public void init(Callbacker callback){
		
		getPosition(callback);
	}
	
	/**
	 * Parses the cached "social_config" JSON; for uid 0 or below or an empty entry it returns a
	 * default ConfigSetting.
	 */
	public ConfigSetting getConfig(int uid){
		ConfigSetting cs = new ConfigSetting();		
		if(uid > 0 ){
			String value =  Preferences.getCacheStr(mContext, "social_config", uid);
			if(!TextUtils.isEmpty(value)){
				cs = new JSONUtils<ConfigSetting>().toJson(value, ConfigSetting.class);
			}
		}
		
		return cs;
	}
	
	/**
	 * Writes nothing for uid 0 or below, matching getConfig, which never reads for those ids.
	 */
	public void saveConfig(ConfigSetting config,int uid){
		if(uid > 0){
			Preferences.setCacheStr(mContext, "social_config", uid, config.toJson());
		}
	}
	
	/**
	 * For a positive uid with no cached entry it returns a new User with only the id set, so
	 * exit() still treats that uid as logged in.
	 */
	public User getUser(int uid){
		if(uid <= 0){
			return null;
		}
		
		User user ;
		String uservalue = Preferences.getCacheStr(mContext, "social_user", uid);
		if(!TextUtils.isEmpty(uservalue)){
			JSONUtils<User> jsonuUtils = new JSONUtils<User>();
			user = jsonuUtils.toJson(uservalue, User.class);
		}else{
			user = new User();
			user.setId(uid);
		}
		return user;
	}
	/**
	 * Parses server JSON into a User and caches it under its own id; a parsed id of 0 or below is
	 * dropped without error.
	 */
	public void saveUser(JSONObject jo) throws JSONException, ParseException{
		UserParser<User> parser = new UserParser<User>(new User());
		User user = parser.parse(jo);
		if(user.getId() > 0){
			Preferences.setCacheStr(mContext, "social_user", user.getId(), user.toJson());
		}
	}
	
	public void saveUser(User user) throws JSONException, ParseException{
		if(user.getId() > 0){
			Preferences.setCacheStr(mContext, "social_user", user.getId(), user.toJson());
		}
	}
	
	/**
	 * A single "gps" entry, not keyed by uid, overwritten on every fix; getPosition reads it back
	 * when the device has no location.
	 */
	public  void saveGps(double lat, double lng){
		try {
			JSONObject js = new JSONObject();
			js.put("lat", lat);
			js.put("lng", lng);
			
			Preferences.setCacheStr(mContext, "gps", js.toString());
		} catch (JSONException e) {
			YTLog.error(TAG, "ex:",e);
		}
	}
	
	/**
	 * Returns null when nothing is saved or the text is not valid JSON, which sends getPosition on
	 * to the network task.
	 */
	public JSONObject getGps(){
		String value = Preferences.getCacheStr(mContext, "gps");
		if(!TextUtils.isEmpty(value)){
			try {
				return new JSONObject(value);
			} catch (JSONException e) {
				YTLog.error(TAG, "ex:",e);
			}
		}
		return null;
	}
	
	
	/**
	 * With isIgnoreDialog true it logs out at once; otherwise only the dialog's OK button logs
	 * out, and either way it lands on the index screen.
	 */
	public void quit(final Activity activity, boolean isIgnoreDialog ){
		if(isIgnoreDialog){
			exit();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.prompt);
			builder.setMessage("是否确认退出登录？");
			builder.setPositiveButton(com.evrotia.xiehou.R.string.ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exit();
				}
			});
			builder.setNegativeButton(com.evrotia.xiehou.R.string.cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * Sends the user to the launcher home screen without logging out, so uid and the session stay
	 * as they are.
	 */
	public void quitHome(final Activity activity, boolean isIgnoreDialog ){
		if(isIgnoreDialog){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			activity.startActivity(intent);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.prompt);
			builder.setMessage("是否确认退出？");
			builder.setPositiveButton(com.evrotia.xiehou.R.string.ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					activity.startActivity(intent);
				}
			});
			builder.setNegativeButton(com.evrotia.xiehou.R.string.cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
	}
	
	
	private void exit(){
		exit(false);
	}
	
	/**
	 * Acts only while uid is above 0, so a second call after logout does nothing.
	 */
	private void exit(boolean isToLogin) {
		if(getUser(XiehouApplication.uid) != null){
			// Clearing uid first makes getUser and getCurrentUser return null from here on.
			XiehouApplication.uid = 0;
			XiehouApplication.e = "";
			XiehouApplication.mApi.getHttpClient().clearCookies();
			ChatRoomService.DAL.delData();
			
			Intent intent = new Intent();
			if(isToLogin){				
				intent.setClass(mContext, LoginActivity.class);
			}else{
				intent.setClass(mContext, IndexActivity.class);
			}
			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above the target if it is already in
			// the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Raised when the account has logged in elsewhere: the positive button logs out to the login
	 * screen, the negative one to the index screen, and nothing is shown if mContext is null.
	 */
	public void showLoginOut(){
		if(mContext != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("您的账号已在别处登录");
			builder.setPositiveButton("重新登录",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exit(true);
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exit(false);
				}
			});
			builder.create().show();
		}
	}
	
	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
	
	// rough planar distance, about 111 km per degree
	public String getDistance(double lat,double lng){
		// Example: stored (23.00, 113.00) and argument (23.03, 113.04) give sqrt(0.0009 + 0.0016)
		// = 0.05 degrees, times 111 = 5.55, returned as "5.55km"; longitude is not scaled by
		// latitude, and String.format uses the default locale's decimal separator.
		double a = Math.pow((getLat() - lat), 2);
		double b = Math.pow((getLng() - lng), 2);		
		double disc =Math.sqrt(a + b);
		double r  = 111 * disc;
		return String.format("%.2f", r) + "km";
	}
	
	public void getPosition(Callbacker callback) {
		Location mLocation = LocationUtils.getInstance(mContext).getLocation();
		if (mLocation == null) {
			JSONObject js = getGps();
			// Saved fix: the callback runs synchronously, and optDouble yields NaN for a missing
			// key.
			if(js != null ){
				lat = js.optDouble("lat");
				lng = js.optDouble("lng");
				
				if(callback != null){
					callback.doCallback(lat, lng);
				}
			}else{
				// Neither source has a fix, so a PositionTask fetches one; its listener runs
				// later, and getPosition returns before lat and lng change.
				TaskParams params = new TaskParams();
				PositionTask task = new PositionTask();
				task.setListener(new TaskAdapter(callback){
					@Override
					public void onPostExecute(GenericTask task, TaskResult result) {
						super.onPostExecute(task, result);
						
						if (result == TaskResult.OK) {
							if(task.getDataInfo() instanceof JSONObject){
								JSONObject info = (JSONObject)task.getDataInfo();
								
								// Each coordinate is updated only when present, so a missing one
								// keeps its previous value, possibly 0.0, and the pair is still
								// saved.
								if(StringUtils.isJsonHasValue(info, "lat")){
									try {
										lat = info.getDouble("lat");
									} catch (JSONException e) {
										
									}
								}
								
								if(StringUtils.isJsonHasValue(info, "lng")){
									try {
										lng = info.getDouble("lng");
									} catch (JSONException e) {
										
									}
								}
								
								saveGps(lat, lng);
								
								YTLog.log(RuntimeService.TAG, "从网络更新得到的地理位置" + ":" + "lat:" + lat
										+ " lng:" + lng);
								
								if (mCallback != null) {
									mCallback.doCallback(lat, lng);
								}
							}
						}
					}

					@Override
					public void onFailed(GenericTask task) {
						super.onFailed(task);
						Commond.showInfo("从网络获取地理位置失败");
						// fall back to a fixed default position
						lat = 23.12875376482177;
						lng = 113.27707701392677;
						
						// The default is saved like a real fix, so later calls without a device
						// location reuse it from the cache instead of trying the network again.
						saveGps(lat, lng);
						
						if (mCallback != null) {
							mCallback.doCallback(lat, lng);
						}
					}

					@Override
					public void loading(boolean show) {
						
					}
					
				});
				task.execute(params);	
			}
			
		} else {
			// A device fix takes priority and replaces the saved "gps" entry.
			lat = mLocation.getLatitude();
			lng = mLocation.getLongitude();
			YTLog.log(TAG, "从GPS得到的地理位置" + "   lat :" + lat + " lng :" + lng);
			saveGps(lat, lng);
			
			if(callback != null){
				callback.doCallback(lat, lng);
			}
		}
	} 

	/**
	 * Unlike getPosition, this only updates the in-memory coordinates, with no save and no
	 * callback; a null location leaves them unchanged.
	 */
	public void updateWithNewLocation(Location location) {
		String latLongString;
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			latLongString = "从GPS得到的地理位置" + "   lat :" + lat + " lng :" + lng
					;
		} else {
			latLongString = " 无法获取地理信息 ";
		}
		YTLog.log(TAG, latLongString);
	}
	
}
