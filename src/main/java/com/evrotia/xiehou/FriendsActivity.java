/*
 * Tab container nested in MainActivity that switches between two embedded FriendsListActivity
 * tabs, FocusList with type 0 and FansList with type 1, from a radio group. A sort choice made in
 * the slide-down filter layer is kept in iSort, and pressing OK broadcasts it to an action name
 * ending in the current iType, so the broadcast is addressed to the selected tab's list.
 * initCommonWindow must run before the header buttons are configured. Starting and finishing
 * activities add slide animations, applied through the parent activity when one exists.
 */
package com.evrotia.xiehou;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.logging.YTLog;

public class FriendsActivity extends TabActivity {
	final static private String TAG = FriendsActivity.class.getSimpleName();

	private Button btnOk;// 确定(弹出层)
	private RadioGroup rdFriendsGroup;// tab选择
	private RadioButton rdFriends1;
	private RadioButton rdFriends2;

	private RadioGroup rdGroupSort;

	private RadioButton rdSortLogin;
	private RadioButton rdSortAdd;
	private RadioButton rdSortDistance;

	protected Button btnTopLeft;
	protected Button btnTopRight;
	protected TextView txtTopTitle;
	protected ImageButton btnTopLeftImage;
	protected ImageButton btnTopLeftImage2;
	protected ImageButton btnTopRightImage;
	protected ImageButton btnTopRightImage2;
	protected View layoutFilter;// 过滤层

	/**
	 * Sort order picked in the filter layer: 0 by added, 1 by distance, 2 by login; starts at 0.
	 */
	private int iSort = 0;
	/**
	 * Selected tab: 0 for FocusList, 1 for FansList; it is appended to the broadcast action.
	 */
	private int iType = 0;

	private MainActivity main;

	private TabHost mTabHost;
	private Intent mIntentFocusList;
	private Intent mIntentFansList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);
		XiehouApplication.addActivity(this);
		// getParent() is the host when this runs as an embedded tab; any other parent leaves main
		// null and the activity finishes.
		if (getParent() instanceof MainActivity) {
			main = (MainActivity) getParent();
		}
		if (main == null) {
			finish();
		}
		// Has to come before the header setup below, which uses the views found there.
		initCommonWindow();

		txtTopTitle.setText(R.string.footer_group3);
		txtTopTitle.setVisibility(View.VISIBLE);

		btnTopLeft.setText(R.string.header_sort);
		btnTopLeft.setVisibility(View.VISIBLE);

		btnTopRightImage.setImageResource(R.drawable.header_friends_add);
		btnTopRightImage.setVisibility(View.VISIBLE);

		rdFriendsGroup = (RadioGroup) findViewById(R.id.rdFriendsGroup);
		rdFriends1 = (RadioButton) findViewById(R.id.rdFriends1);
		rdFriends2 = (RadioButton) findViewById(R.id.rdFriends2);

		rdFriendsGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						// Each choice updates iType and switches tabs by tag, so these tags must
						// match the ones added in setTabs.
						case R.id.rdFriends1:
							iType = 0;
							mTabHost.setCurrentTabByTag("FocusList");
							break;
						case R.id.rdFriends2:
							iType = 1;
							mTabHost.setCurrentTabByTag("FansList");
							break;
						default:
							break;
						}
					}
				});

		btnTopLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFilter();
			}
		});

		btnTopRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FriendsActivity.this, FriendsFindActivity.class);
				startActivity(intent);
			}
		});

		// rdGroupSort is found on the whole window, while its buttons are found inside
		// layoutFilter.
		rdGroupSort = (RadioGroup) findViewById(R.id.rdGroupSort);
		layoutFilter = findViewById(R.id.in_filter_friends);
		rdSortAdd = (RadioButton) layoutFilter.findViewById(R.id.rdSortAdd);
		rdSortDistance = (RadioButton) layoutFilter
				.findViewById(R.id.rdSortDistance);
		rdSortLogin = (RadioButton) layoutFilter.findViewById(R.id.rdSortLogin);

		rdGroupSort
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rdSortAdd:
							iSort = 0;
							break;
						case R.id.rdSortDistance:
							iSort = 1;
							break;
						case R.id.rdSortLogin:
							iSort = 2;
							break;
						default:
							break;
						}
					}
				});

		btnOk = (Button) layoutFilter.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideFilter();
				Intent intent = new Intent();
				// For example, with iType 1 and iSort 2 this sends action
				// android.intent.action.FriendsListActivity_1 with sort 2.
				intent.setAction("android.intent.action.FriendsListActivity_"
						+ iType);
				intent.putExtra("sort", iSort);
				sendBroadcast(intent);
			}
		});

		// Tabs are built last; the sort listener above only fires on later changes, so both lists
		// start with sort 0.
		setTabs();
	}

	private void setTabs() {
		// Each tab intent carries its type and the starting sort; later sort changes reach the
		// lists only through the OK broadcast.
		mIntentFocusList = new Intent(this, FriendsListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		mIntentFocusList.putExtra("type", 0);
		mIntentFocusList.putExtra("sort", iSort);
		mIntentFansList = new Intent(this, FriendsListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		mIntentFansList.putExtra("type", 1);
		mIntentFansList.putExtra("sort", iSort);

		mTabHost = getTabHost();
		mTabHost.setup();

		// Clearing first keeps a repeated call from adding duplicate tabs.
		mTabHost.clearAllTabs();
		mTabHost.addTab(mTabHost
				.newTabSpec("FocusList").setIndicator("FocusList")
				.setContent(mIntentFocusList));
		mTabHost.addTab(mTabHost
				.newTabSpec("FansList").setIndicator("FansList")
				.setContent(mIntentFansList));
	}

	/**
	 * 隐藏过滤层
	 */
	protected void hideFilter() {
		// Animates only when the layer is shown, so hiding an already hidden layer does nothing.
		if (layoutFilter != null) {
			boolean isHide = layoutFilter.getVisibility() == View.GONE;
			if (!isHide) {
				Animation anUp = AnimationUtils.loadAnimation(this,
						R.anim.push_up_out);
				layoutFilter.setAnimation(anUp);
				layoutFilter.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示过滤层
	 */
	protected void showFilter() {
		// Animates only when the layer is hidden, so showing an already visible layer does
		// nothing.
		if (layoutFilter != null) {
			boolean isHide = layoutFilter.getVisibility() == View.GONE;
			if (isHide) {
				Animation anDown = AnimationUtils.loadAnimation(this,
						R.anim.push_down_in);
				layoutFilter.setAnimation(anDown);
				layoutFilter.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 切换过滤层
	 */
	protected void toggleFilter() {
		// Picks the slide-down or slide-up animation from the current visibility, so each call
		// flips the layer.
		if (layoutFilter != null) {
			boolean isHide = layoutFilter.getVisibility() == View.GONE;
			if (isHide) {
				Animation anDown = AnimationUtils.loadAnimation(this,
						R.anim.push_down_in);
				layoutFilter.setAnimation(anDown);
				layoutFilter.setVisibility(View.VISIBLE);
			} else {
				Animation anUp = AnimationUtils.loadAnimation(this,
						R.anim.push_up_out);
				layoutFilter.setAnimation(anUp);
				layoutFilter.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化标题栏
	 */
	protected void initCommonWindow() {
		btnTopLeft = (Button) findViewById(R.id.btnTopLeft);
		btnTopRight = (Button) findViewById(R.id.btnTopRight);
		txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);

		btnTopLeftImage = (ImageButton) findViewById(R.id.btnTopLeftImage);
		btnTopLeftImage2 = (ImageButton) findViewById(R.id.btnTopLeftImage2);
		btnTopRightImage = (ImageButton) findViewById(R.id.btnTopRightImage);
		btnTopRightImage2 = (ImageButton) findViewById(R.id.btnTopRightImage2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are forwarded to the hosting activity, which decides how they are handled.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		YTLog.log(TAG, "~~~ finish():" + this.getClass().getSimpleName());
		super.finish();
		// Set after super.finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.right_out);
	}

	@Override
	public void startActivityForResult(android.content.Intent intent, int code) {
		YTLog.log(TAG, "~~~ startActivityForResult():"
				+ this.getClass().getSimpleName());
		super.startActivityForResult(intent, code);
		// When embedded in a parent, the transition is applied through the parent activity;
		// otherwise through this one.
		if (getParent() != null) {
			getParent().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	@Override
	public void startActivity(android.content.Intent intent) {
		YTLog.log(TAG,
				"~~~ startActivity():" + this.getClass().getSimpleName());
		super.startActivity(intent);

		// Same rule as in startActivityForResult: use the parent's transition when there is a
		// parent, otherwise this activity's.
		if (getParent() != null) {
			getParent().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

}
