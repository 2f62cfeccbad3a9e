/*
 * Keeps a single location helper that starts looking for a position as soon as it is created. The
 * constructor picks the best enabled provider for fine accuracy and low power; if none exists, it
 * shows a prompt and does nothing else. Otherwise it polls the provider's last known location
 * every 500 ms on a daemon timer until one is found or about 60 seconds pass, storing it in
 * mLocation, and also registers for updates every 5 seconds or 10 metres. Those updates go to
 * RuntimeService and do not change mLocation, so getLocation only returns what the polling found,
 * possibly null.
 */
package com.evrotia.base.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrotia.base.app.Commond;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.logging.YTLog;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LocationUtils {
	private static final String TAG = LocationUtils.class.getSimpleName();
	private LocationManager locationManager;
	private Criteria mCriteria;
	private Context mContext;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private String currentProvider;
	/**
	 * Volatile because the timer thread writes it while other threads read it through getLocation.
	 */
	private volatile Location mLocation;
	private static LocationUtils instance;

	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static LocationUtils getInstance(Context context) {
		if (instance == null) {
			instance = new LocationUtils(context);
		}
		return instance;
	}

	private LocationUtils(Context context) {
		super();
		YTLog.log(TAG, "开始加载GPS~~~");
		mContext = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);// 获取系统的LOCATION_SERVICE
		// 设置为最大的精度
		mCriteria = new Criteria();
		// 精度范围
		mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 海拔信息不是必须的
		mCriteria.setAltitudeRequired(false);
		// 方位信息不是必须的
		mCriteria.setBearingRequired(false);
		// 允许产生费用
		mCriteria.setCostAllowed(true);
		// 低耗能
		mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		// 得到地理位置信息提供者的名字
		currentProvider = locationManager.getBestProvider(mCriteria, true);
		YTLog.log(TAG, "当前GPS的currentProvider: " + currentProvider);
		if (TextUtils.isEmpty(currentProvider)) {
			// 没有可用的位置提供器，提示用户
			Commond.showInfo("请开启GPS定位");

		} else {
			mTimerTask = new TimerTask() {
				private int count = 1;

				@Override
				public void run() {
					YTLog.log(
							TAG,
							"mTimerTask 第" + (count++)
									+ "次获取地理位置 mLocation is null:"+(mLocation == null));
					if (mLocation == null)
						mLocation = locationManager.getLastKnownLocation(currentProvider);
					// count starts at 1 and is incremented in each log call, so after the 120th
					// run it is 121 and the timer stops; at a 500 ms period starting at once, that
					// is about 60 seconds.
					if (count > 120 || mLocation != null) {
						YTLog.log(TAG, "mTimer 地理位置获取取消");
						mTimer.cancel();
					}
				}
			};
			mTimer = new Timer(true);
			mTimer.schedule(mTimerTask, 0, 500);
			// locationListener is a field initializer, which runs before this constructor body, so
			// it is already set when it is registered here.
			locationManager.requestLocationUpdates(currentProvider, 5000, 10f,
					locationListener);
		}
	}

	/**
	 * Only removes the update listener; the polling timer stops by itself as described above.
	 */
	public void stopLocation() {
		locationManager.removeUpdates(locationListener);
	}

	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			YTLog.log(TAG, "更新gps ~~onLocationChanged");
			// 将新获取到的位置设置为当前位置，然后执行后续的操作
			RuntimeService.getInstance().updateWithNewLocation(location);

		}

		@Override
		public void onProviderDisabled(String provider) {
			YTLog.log(TAG, "关闭gps ~~onProviderDisabled");
		}

		@Override
		public void onProviderEnabled(String provider) {
			YTLog.log(TAG, "打开gps ~~onProviderEnabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			YTLog.log(TAG, "状态变化gps ~~onStatusChanged");
		}

	};

	public Location getLocation() {
		YTLog.log(TAG,"mLocation是否为空:"+ (mLocation == null));
		return mLocation;
	}

	/**
	 * Asks the Geocoder for at most one address; a null location or any exception gives null.
	 */
	private List<Address> getAddressbyGeoPoint(Location location) {
		List<Address> result = null;
		try {
			if (location != null) {
				Geocoder gc = new Geocoder(mContext, Locale.getDefault());
				result = gc.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
