/*
 * Hosts five tab screens as embedded activities inside layoutContent, switched by a radio-button
 * footer. The starting tab comes from the intent extra "pageSt" (2 chat, 3 friends, 4 profile, 5
 * settings, anything else nearby), both on create and on a new intent. Checking a footer button
 * swaps the embedded screen and changes its icon to the highlighted version. initWindow binds and
 * starts ChattingService, and onDestroy unbinds and stops it. ChatRoomService pushes unread counts
 * to a badge, and onPause stores the current tab under "pageset".
 */
package com.evrotia.xiehou;

import android.app.ActivityGroup;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.service.ChattingService;
import com.evrotia.base.util.ActivityManageUtils;

public class MainActivity extends ActivityGroup implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
		ChatRoomService.BLL.OnUnreadChange {

	private static final String TAG = MainActivity.class.getSimpleName();

	protected static final int MENU_FIRST = Menu.FIRST;

	protected static final int MENU_SECOND = Menu.FIRST + 1;

	private AbsoluteLayout layoutMain;

	protected FrameLayout layoutContent;

	protected ProgressBar progressLoading;

	private RadioGroup rdFooter;

	private RadioButton rdNearby;

	private RadioButton rdChat;

	private RadioButton rdFriends;

	private RadioButton rdPerson;

	private RadioButton rdSetting;

	private TextView txtUnreadMessageCount;

	/**
	 * Current tab number, 1 to 5, kept in step with the checked footer button and saved in
	 * onPause.
	 */
	private int pageSt = 1;

	private int iSex = 0;

	private int iTime = 0;

	private int iSort = 0;
	
	/**
	 * While true, a touch on any footer button is swallowed and a broadcast is sent instead of
	 * switching tabs.
	 */
	public boolean isLock=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		XiehouApplication.addActivity(this);

		// Order matters here, because setListen and initData use the views that initWindow looks
		// up.
		initWindow();

		setListen();

		initData(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// This re-runs tab selection for the new intent. getIntent is not replaced, so
		// setCurrentActivity still copies extras from the intent the activity was created with.
		initData(intent);
	}

	protected void initWindow() {

		layoutMain = (AbsoluteLayout) findViewById(R.id.layoutMain);
		layoutContent = (FrameLayout) findViewById(R.id.layoutContent);
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);
		rdFooter = (RadioGroup) findViewById(R.id.in_footer);
		rdNearby = (RadioButton) findViewById(R.id.rdNearby);
		rdChat = (RadioButton) findViewById(R.id.rdChat);
		rdFriends = (RadioButton) findViewById(R.id.rdFriends);
		rdPerson = (RadioButton) findViewById(R.id.rdPerson);
		rdSetting = (RadioButton) findViewById(R.id.rdSetting);
		txtUnreadMessageCount = (TextView) findViewById(R.id.txtUnreadMessageCount);


		Intent intent = new Intent(this, ChattingService.class);
		// Bound so mChattingService can be obtained, and also started; onDestroy undoes both.
		bindService(intent, mConnection, Service.BIND_AUTO_CREATE);
		startService(intent); // 启动服务
	}

	protected void setListen() {

		ChatRoomService.BLL.setOnUnreadChange(this);
		rdNearby.setOnCheckedChangeListener(this);
		rdChat.setOnCheckedChangeListener(this);
		rdFriends.setOnCheckedChangeListener(this);
		rdPerson.setOnCheckedChangeListener(this);
		rdSetting.setOnCheckedChangeListener(this);
		
		rdNearby.setOnTouchListener(this);
		rdChat.setOnTouchListener(this);
		rdFriends.setOnTouchListener(this);
		rdPerson.setOnTouchListener(this);
		rdSetting.setOnTouchListener(this);
		
	}

	protected void initData(Intent intent) {

		// With no extra the value defaults to 1. Any value outside 2 to 5, such as 0 or 9, falls
		// to the nearby tab.
		pageSt = intent.getIntExtra("pageSt", 1);
		switch (pageSt) {
			case 2 :
				setCurrentActivity("ChatActivity");
				// If the button was not already checked, setChecked fires onCheckedChanged, which
				// loads the same screen again and sets its highlighted icon.
				rdChat.setChecked(true);
				break;
			case 3 :
				setCurrentActivity("FriendsActivity");
				rdFriends.setChecked(true);
				break;
			case 4 :
				setCurrentActivity("MyInfoActivity");
				rdPerson.setChecked(true);
				break;
			case 5 :
				setCurrentActivity("SettingActivity");
				rdSetting.setChecked(true);
				break;
			default :
				setCurrentActivity("NearbyActivity");
				rdNearby.setChecked(true);
				break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Places the badge over the footer. For example, with a 480x800 layout and a 60 px footer,
		// iLeft = 480*2/5-25 = 167 and iTop = 800-60-10 = 730. It is recomputed on every focus
		// change, once sizes are known.
		int iLeft = layoutMain.getWidth() * 2 / 5 - 25;
		int iTop = layoutMain.getHeight() - rdFooter.getHeight() - 10;
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, iLeft, iTop);
		txtUnreadMessageCount.setLayoutParams(params);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the newly checked button switches the content. The icon code below runs for both
		// the checked and the unchecked button, because the RadioGroup reports both changes.
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.rdNearby :
					pageSt = 1;
					setCurrentActivity("NearbyActivity");
					break;
				case R.id.rdChat :
					pageSt = 2;
					setCurrentActivity("ChatActivity");
					break;
				case R.id.rdFriends :
					pageSt = 3;
					setCurrentActivity("FriendsActivity");
					break;
				case R.id.rdPerson :
					pageSt = 4;
					setCurrentActivity("MyInfoActivity");
					break;
				case R.id.rdSetting :
					pageSt = 5;
					setCurrentActivity("SettingActivity");
					break;
				default :
					break;
			}
		}

		switch (buttonView.getId()) {
			case R.id.rdNearby :
				rdNearby.setCompoundDrawablesWithIntrinsicBounds(0, isChecked ? R.drawable.footer_nearby_on : R.drawable.footer_nearby, 0, 0);
				break;
			case R.id.rdChat :
				rdChat.setCompoundDrawablesWithIntrinsicBounds(0, isChecked ? R.drawable.footer_chat_on : R.drawable.footer_chat, 0, 0);
				break;
			case R.id.rdFriends :
				rdFriends.setCompoundDrawablesWithIntrinsicBounds(0, isChecked ? R.drawable.footer_friends_on : R.drawable.footer_friends, 0, 0);
				break;
			case R.id.rdPerson :
				rdPerson.setCompoundDrawablesWithIntrinsicBounds(0, isChecked ? R.drawable.footer_person_on : R.drawable.footer_person, 0, 0);
				break;
			case R.id.rdSetting :
				rdSetting.setCompoundDrawablesWithIntrinsicBounds(0, isChecked ? R.drawable.footer_setting_on : R.drawable.footer_setting, 0, 0);
				break;
			default :
				break;
		}
	}

	protected void showLoading(boolean islock) {

		// This acts only when this instance is itself embedded in a MainActivity; otherwise it
		// does nothing.
		if (getParent() instanceof MainActivity) {
			progressLoading.setVisibility(islock ? View.VISIBLE : View.GONE);
			layoutContent.setVisibility(!islock ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Does nothing unless the content view exists, the name is non-empty and ActivityManageUtils
	 * has it registered. Any failure while starting the screen is only logged.
	 */
	protected void setCurrentActivity(String activityName, int index, boolean clearTop) {

		if (this.layoutContent == null)
			layoutContent = (FrameLayout) findViewById(R.id.layoutContent);
		if (this.layoutContent == null) {
			YTLog.log(TAG, "内容VIEW尚未创建");
			return;
		}
		if (this.progressLoading == null)
			progressLoading = (ProgressBar) findViewById(R.id.in_loading);
		if (activityName == null || "".equals(activityName)) {
			YTLog.log(TAG, "参数为空");
			return;
		}
		YTLog.log(TAG, "activityName:" + activityName);
		if (ActivityManageUtils.getInstance().contains(activityName)) {
			try {
				YTLog.log(TAG, "contain activityName:" + activityName);
				Bundle bundle = getIntent().getExtras();
				if (bundle == null)
					bundle = new Bundle();
				Class activityClass = ActivityManageUtils.getInstance().getActivityClass(activityName);
				// clearTop selects FLAG_ACTIVITY_CLEAR_TOP; otherwise
				// FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is added. Both overloads below pass false.
				Intent intent = new Intent(this, activityClass).addFlags(clearTop ? Intent.FLAG_ACTIVITY_CLEAR_TOP : Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				intent.putExtras(bundle);
				if (intent != null) {
					// The embedded activity is keyed by name and index, for example
					// "ChatActivity_0", and its decor view replaces whatever layoutContent held.
					View view = getLocalActivityManager().startActivity(activityName + "_" + index, intent).getDecorView();
					this.layoutContent.removeAllViews();
					this.layoutContent.addView(view);
				}
				YTLog.log(TAG, "setCurrentActivity()  ok  activityName:" + activityName);
			} catch (Exception e) {
				YTLog.log(TAG, "尚未注册此Activity:" + e.toString());
			}
		}
	}

	protected void setCurrentActivity(String activityName, int index) {

		setCurrentActivity(activityName, index, false);
	}

	protected void setCurrentActivity(String activityName) {

		setCurrentActivity(activityName, 0, false);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		YTLog.log(TAG, "~~~ startActivityForResult():" + getClass().getSimpleName());
		super.startActivityForResult(intent, requestCode);
		// Every launch from this activity slides left; finish below slides right.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void startActivity(Intent intent) {

		YTLog.log(TAG, "~~~ startActivity():" + getClass().getSimpleName());
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {

		YTLog.log(TAG, "~~~ finish():" + getClass().getSimpleName());
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.right_out);
	}

	@Override
	protected void onDestroy() {

		YTLog.log(TAG, "~~~ onDestroy():" + getClass().getSimpleName());
		// Notifications are stopped, and the service is unbound before it is stopped.
		Commond.notificationStop();
		Commond.notificationStopRunning();
		unbindService(mConnection);
		Intent intent = new Intent(this, ChattingService.class);
		stopService(intent); // 停止服务
		super.onDestroy();
	}

	/**
	 * This stays null until onServiceConnected runs.
	 */
	private ChattingService mChattingService;
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			YTLog.log(TAG, "onServiceDisconnected~~~");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The cast assumes the binder is a ChattingService.LocalBinder, which holds for a
			// same-process binding.
			ChattingService.LocalBinder binder = (ChattingService.LocalBinder) service;
			mChattingService = binder.getService();
			YTLog.log(TAG, "onServiceConnected~~~");
		}
	};

	@Override
	public void onUnreadChangeCall(int count) {

		// A count of 0 hides the badge; any other value is shown as its number.
		txtUnreadMessageCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		txtUnreadMessageCount.setText(String.valueOf(count));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed and handed to RuntimeService.quitHome, so the default finish
			// never runs from here.
			RuntimeService.getInstance().quitHome(this, true);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onResume() {

		YTLog.log(TAG, "onResume()~~~~");
		super.onResume();
	}

	@Override
	protected void onPause() {

		YTLog.log(TAG, "onPause()~~~~");
		Preferences.setCacheInt(this, "pageset", pageSt);
		super.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN && isLock) {
			// Only ACTION_DOWN while isLock is set is intercepted. It broadcasts the
			// "android.intent.action.ChatActivity" action with IsLock=true, and returning true
			// stops the button from becoming checked.
			sendBroadcast(new Intent().setAction("android.intent.action.ChatActivity").putExtra("IsLock", isLock));
			return true;
		}
		return false;
	}

}
