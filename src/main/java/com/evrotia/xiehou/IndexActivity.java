/*
 * Landing screen for visitors who are not logged in: a grid of nearby people plus login and
 * register buttons. initData shows a position error banner when GPS is off; otherwise it starts
 * RuntimeService and, once its callback reports a location, calls doTask. doTask sends the current
 * lat and lng, count, sex and a flag through NearbyTask; on success the listener shows the reply's
 * left rows as the people count and replaces the grid adapter. Tapping any grid cell opens
 * LoginActivity, and back exits the application.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.base.adapter.NearbyGridAdapter;
import com.evrotia.base.api.ICallback;
import com.evrotia.base.app.Callbacker;
import com.evrotia.base.app.Commond;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.NearbyPage;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.NearbyTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class IndexActivity extends XiehouBaseActivity {
	private static final String TAG = IndexActivity.class.getSimpleName();

	private Button btnLogin;
	private Button btnRegist;
	private GridView grdMainList;
	private TextView txtPeoeleCount;
	private ImageView imgPositionCancel;

	private LinearLayout layoutEmpty;

	protected ProgressBar progressLoading;

	/**
	 * Sent as "sex" and "count" on every request; nothing here changes them.
	 */
	private int iSex = 2;
	private int iCount = 28;

	private View base_position_error;

	private GestureDetector detector;

	private ArrayList<BasicNameValuePair> names = new ArrayList<BasicNameValuePair>();
	private NearbyGridAdapter adapter;

	private GenericTask mNearbyTask;

	@Override
	protected void showLoading(boolean isShow) {
		if (progressLoading != null)
			progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.index;
	}

	@Override
	protected void initWindow() {
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);
		txtPeoeleCount = (TextView) findViewById(R.id.txtPeoeleCount);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegist = (Button) findViewById(R.id.btnRegist);
		grdMainList = (GridView) findViewById(R.id.grdMainList);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);

		detector = new GestureDetector(this, new LearnGestureListener());

		base_position_error = findViewById(R.id.in_base_position_error);
		// The close icon sits inside the included error banner, so it is looked up from that view.
		imgPositionCancel = (ImageView) base_position_error.findViewById(R.id.imgPositionCancel);
	}

	@Override
	protected void setListen() {
		imgPositionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				base_position_error.setVisibility(View.GONE);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), LoginActivity.class);
				startActivity(intent);
			}
		});

		btnRegist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), RegistAccountActivity.class);
				startActivity(intent);
			}
		});

		// Every cell, whatever its position, leads to login rather than to a profile.
		grdMainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), LoginActivity.class);
				startActivity(intent);
			}
		});

		grdMainList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each finger lift scrolls the grid back to the top; returning false still lets
				// the grid handle scrolls and item clicks.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					grdMainList.smoothScrollToPosition(0);
				}

				return false;
			}
		});
	}

	@Override
	protected void initData() {
		// With GPS off, no request is made, so the grid gets no adapter and only the banner shows.
		if (!Commond.openGps()) {
			base_position_error.setVisibility(View.VISIBLE);
		} else {
			Callbacker callback = new Callbacker();
			callback.setOnCallback(new ICallback() {
				@Override
				public void call(Object... params) {
					YTLog.log(TAG, "初始化获取地理位置成功");

					// The request waits for this callback so that lat and lng come from the
					// freshly found location.
					doTask();
				}
			});

			RuntimeService.getInstance().init(callback);
		}
	}

	@Override
	protected boolean waitingTask() {
		return waitingTask(mNearbyTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mNearbyTask);
	}

	@Override
	protected void doTask() {
		if (!waitingTask(mNearbyTask)) {
			TaskParams mParams = new TaskParams();

			// Location is read when the task is built, not when it finishes.
			mParams.put("lat", RuntimeService.getInstance().getLat());
			mParams.put("lng", RuntimeService.getInstance().getLng());
			mParams.put("count", iCount);
			mParams.put("sex", iSex);
			mParams.put("s", true);

			mNearbyTask = new NearbyTask();
			mNearbyTask.setListener(mNearByTaskListener);
			mNearbyTask.execute(mParams);
		}
	}

	private TaskListener mNearByTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		};

		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);

			if (result == TaskResult.OK) {
				if (task.getDataInfo() instanceof NearbyPage) {
					NearbyPage nearbyPage = (NearbyPage) task.getDataInfo();
					// The count text is the reply's left rows, not the number of cells shown.
					txtPeoeleCount.setText(String.valueOf(nearbyPage.getLeftRows()));

					// Each reply replaces the whole grid; nothing is appended.
					adapter = new NearbyGridAdapter(getInstance(), nearbyPage.getListInfos());
					grdMainList.setAdapter(adapter);
					grdMainList.setEmptyView(layoutEmpty);
				}
			}
		}
	};

	@Override
	protected String getAction() {
		return "android.intent.action.IndexActivity";
	}

	@Override
	protected void doReceive(Intent intent) {

	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the whole application instead of just this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApplication();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only upward flings (start below end) are handled: from y 800 to y 300 the grid
			// scrolls by -500 pixels over 500 ms. Other flings go to the default handler.
			if (e1.getY() - e2.getY() > 0) {
				grdMainList.smoothScrollBy((int) (e2.getY() - e1.getY()), 500);

				return true;
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
