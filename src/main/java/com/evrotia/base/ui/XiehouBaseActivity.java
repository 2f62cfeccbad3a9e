/*
 * Gives every screen the same lifecycle: it tracks the front screen in a static field, wires the
 * shared title bar, runs the subclass's setup steps, and on destroy unregisters its receiver and
 * cancels the subclass's tasks. Every screen change also plays the same slide animations, and
 * helpers cover tasks, the empty view and the filter layer.
 */
package com.evrotia.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.xiehou.R;

/**
 * Template of the app's screens. onCreate sets the layout, finds the common header, then runs
 * initWindow, setListen and initData in that order, and last registers a receiver for getAction()
 * that hands each broadcast to doReceive.
 */
public abstract class XiehouBaseActivity extends BaseActivity implements Handler.Callback {

	private static final String TAG = XiehouBaseActivity.class.getSimpleName();

	/**
	 * The screen created or resumed last.
	 */
	private static XiehouBaseActivity mInstance;

	/**
	 * Each header view is null when the layout lacks it, so subclasses check before use.
	 */
	protected Button btnTopBack;
	protected Button btnTopLeft;
	protected Button btnTopRight;
	protected Button btnTopRight2;
	protected ImageButton btnTopRightImage;
	protected ImageButton btnTopRightImage2;
	protected TextView txtTopTitle;
	protected ProgressBar progressLoading;
	/**
	 * Null unless a subclass assigns it; while null, hideFilter and toggleFilter do nothing.
	 */
	protected View layoutFilter;// 过滤层

	/**
	 * Bound to the looper of the thread creating the activity, normally the main thread; it hands
	 * messages to handleMessage first.
	 */
	protected Handler mHandler = new Handler(this);

	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initCommonWindow, or every header lookup would give null.
		setContentView(getLayoutId());
		mInstance = this;
		XiehouApplication.addActivity(this);

		initCommonWindow();

		initWindow();
		setListen();
		initData();

		// Registered after initData, because some screens build the action from their data.
		String action = getAction();
		if (action != null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					doReceive(intent);
				}
			};
			// Registered without a handler, so doReceive runs on the main thread.
			registerReceiver(mReceiver, new IntentFilter(action));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again here because returning to a screen skips onCreate.
		mInstance = this;
		// RuntimeService's dialogs and screen changes need a live activity.
		RuntimeService.getInstance().setContext(this);
	}

	@Override
	protected void onDestroy() {
		YTLog.log(TAG, "~~~ onDestroy():" + getClass().getSimpleName());
		// Unregistered before tasks are cancelled and before super.onDestroy, so no broadcast
		// reaches a screen being torn down.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		// The subclass's own cancelTask, which decides which of its tasks to stop.
		cancelTask();
		super.onDestroy();
	}

	/**
	 * 初始化标题栏
	 */
	private void initCommonWindow() {
		btnTopBack = (Button) findViewById(R.id.btnTopBack);
		btnTopLeft = (Button) findViewById(R.id.btnTopLeft);
		btnTopRight = (Button) findViewById(R.id.btnTopRight);
		btnTopRight2 = (Button) findViewById(R.id.btnTopRight2);
		btnTopRightImage = (ImageButton) findViewById(R.id.btnTopRightImage);
		btnTopRightImage2 = (ImageButton) findViewById(R.id.btnTopRightImage2);
		txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);

		// Screens without the header have no back button.
		if (btnTopBack != null) {
			btnTopBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Null until the first screen is created; onDestroy does not clear the field.
	 */
	public static XiehouBaseActivity getInstance() {
		return mInstance;
	}

	protected User getCurrentUser() {
		return XiehouApplication.mApi.getCurrentUser();
	}

	/**
	 * Sets the text of the empty view (the base_404 layout).
	 */
	protected void showNoData(LinearLayout layoutEmpty, String text) {
		// The layout must contain a view with id txt404, or setText throws NullPointerException.
		TextView txt404 = (TextView) layoutEmpty.findViewById(R.id.txt404);
		txt404.setText(text);
	}

	protected boolean waitingTask(GenericTask task) {
		// PENDING and FINISHED tasks count as not waiting, so they are never cancelled here.
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
	}

	protected void cancelTask(GenericTask task) {
		if (waitingTask(task)) {
			// true allows interrupting a running doInBackground; the task then reports through
			// onCancelled instead of onPostExecute.
			task.cancel(true);
		}
	}

	/**
	 * 隐藏过滤层
	 */
	protected void hideFilter() {
		if (layoutFilter != null && layoutFilter.getVisibility() != View.GONE) {
			Animation anUp = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
			layoutFilter.setAnimation(anUp);
			layoutFilter.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换过滤层
	 */
	protected void toggleFilter() {
		if (layoutFilter != null) {
			// GONE slides the layer in; any other state, INVISIBLE included, goes to hideFilter,
			// which hides it.
			if (layoutFilter.getVisibility() == View.GONE) {
				Animation anDown = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
				layoutFilter.setAnimation(anDown);
				layoutFilter.setVisibility(View.VISIBLE);
			} else {
				hideFilter();
			}
		}
	}

	/**
	 * Asks, then closes every screen of the application.
	 */
	protected void exitApplication() {
		// Nothing closes unless the positive button is pressed; the negative button and the back
		// key only dismiss the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exit_pro);
		builder.setMessage(R.string.exit_pro_sure);
		builder.setPositiveButton(R.string.exit_pro_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				XiehouApplication.exitApplication();
			}
		});
		builder.setNegativeButton(R.string.exit_pro_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler fall back to its own handleMessage; subclasses override
		// this to handle their messages.
		return false;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		YTLog.log(TAG, "~~~ startActivityForResult():" + getClass().getSimpleName());
		// overridePendingTransition must follow the start call, or it does not apply to this
		// screen change.
		super.startActivityForResult(intent, requestCode);
		// When hosted, the transition is set on the parent.
		if (getParent() != null) {
			getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		YTLog.log(TAG, "~~~ startActivity():" + getClass().getSimpleName());
		super.startActivity(intent);
		if (getParent() != null) {
			getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void finish() {
		YTLog.log(TAG, "~~~ finish():" + getClass().getSimpleName());
		super.finish();
		// Comes after super.finish for the same reason; unlike the start methods, this always sets
		// it on the screen itself.
		overridePendingTransition(R.anim.push_right_in, R.anim.right_out);
	}

	/**
	 * Must include whatever views initWindow and the header lookup expect.
	 */
	protected abstract int getLayoutId();

	protected abstract void initWindow();

	protected abstract void setListen();

	protected abstract void initData();

	protected abstract void showLoading(boolean isShow);

	protected abstract boolean waitingTask();

	/**
	 * Run from onDestroy, however the screen closes.
	 */
	protected abstract void cancelTask();

	protected abstract void doTask();

	/**
	 * The broadcast action this screen listens to, or null for none.
	 */
	protected abstract String getAction();

	protected abstract Activity getActivity();

	/**
	 * Gets each matching broadcast from the end of onCreate until onDestroy.
	 */
	protected abstract void doReceive(Intent intent);
}
