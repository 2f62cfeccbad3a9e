/*
 * Settings screen that runs as a child of MainActivity and edits the shared configuration object
 * held by RuntimeService. Presence status is shown as three radio buttons kept mutually exclusive
 * by hand. A status change goes to the server through a HideTask, one task at a time, and a later
 * choice is sent when the running task ends. The notification toggles and the mute span are saved
 * straight away for the current user. The cache size is measured on a worker thread and passed
 * back through mHandler to update its label.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.ConfigSetting;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.HideTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.util.FileUtils;

import java.io.File;

public class SettingActivity extends XiehouBaseActivity {
	private static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Message code for a measured cache size; the byte count travels in the message bundle under
	 * "size".
	 */
	private static final int FLAG_READ_CACHE = 1;
	/**
	 * Host tab activity, whose progressLoading bar serves as this screen's spinner; it stays null
	 * when the parent is not a MainActivity.
	 */
	private MainActivity main;
	private TextView txtSetTime;
	private TextView txtClearCache;
	private RelativeLayout layoutStatusOnline;
	private RelativeLayout layoutStatusInvisible;
	private RelativeLayout layoutStatusInvisibleStranger;
	private RadioButton rdStatusOnline;
	private RadioButton rdStatusInvisible;
	private RadioButton rdStatusInvisibleStranger;
	private RelativeLayout layoutNewsEnable;
	private RelativeLayout layoutNewsRinging;
	private RelativeLayout layoutNewsShake;
	private CheckBox chkNewsEnable;
	private CheckBox chkNewsRinging;
	private CheckBox chkNewsShake;
	private RelativeLayout layoutClearCache;
	private RelativeLayout layoutPasswordUpdate;
	private RelativeLayout layoutBlackList;
	private RelativeLayout layoutSuggestion;
	private RelativeLayout layoutHelp;
	private RelativeLayout layoutAbout;
	private Button btnExitLogin;
	private Button btnSetTime;

	/**
	 * Running status task; doTaskHide keeps at most one alive at a time.
	 */
	private GenericTask mHideTask;

	/**
	 * The status the last hide task sent.
	 */
	private int iHideType;

	/**
	 * Holds the same object as RuntimeService.mConfig, so every edit here changes the shared
	 * configuration before it is saved.
	 */
	private ConfigSetting config;

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and its
	 * handling can touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FLAG_READ_CACHE: {
					// Shows the formatted size and hides the spinner that the clear-cache click
					// turned on; after the first read, that hide does nothing visible.
					txtClearCache.setText(FileUtils.formatFileSize(msg.getData().getLong("size")));
					showLoading(false);
				}
					break;
			}
		}
	};

	@Override
	protected void showLoading(boolean isShow) {
		if (main != null)
			main.progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void initWindow() {

		if (getParent() instanceof MainActivity) {
			main = (MainActivity) getParent();
		}

		// finish() does not return early, so the view lookups below still run.
		if (main == null)
			finish();

		layoutStatusOnline = (RelativeLayout) findViewById(R.id.layoutStatusOnline);
		layoutStatusInvisible = (RelativeLayout) findViewById(R.id.layoutStatusInvisible);
		layoutStatusInvisibleStranger = (RelativeLayout) findViewById(R.id.layoutStatusInvisibleStranger);
		rdStatusOnline = (RadioButton) findViewById(R.id.rdStatusOnline);
		rdStatusInvisible = (RadioButton) findViewById(R.id.rdStatusInvisible);
		rdStatusInvisibleStranger = (RadioButton) findViewById(R.id.rdStatusInvisibleStranger);
		layoutNewsEnable = (RelativeLayout) findViewById(R.id.layoutNewsEnable);
		layoutNewsRinging = (RelativeLayout) findViewById(R.id.layoutNewsRinging);
		layoutNewsShake = (RelativeLayout) findViewById(R.id.layoutNewsShake);
		chkNewsEnable = (CheckBox) findViewById(R.id.chkNewsEnable);
		chkNewsRinging = (CheckBox) findViewById(R.id.chkNewsRinging);
		chkNewsShake = (CheckBox) findViewById(R.id.chkNewsShake);
		layoutClearCache = (RelativeLayout) findViewById(R.id.layoutClearCache);
		layoutPasswordUpdate = (RelativeLayout) findViewById(R.id.layoutPasswordUpdate);
		layoutBlackList = (RelativeLayout) findViewById(R.id.layoutBlackList);
		layoutSuggestion = (RelativeLayout) findViewById(R.id.layoutSuggestion);
		layoutHelp = (RelativeLayout) findViewById(R.id.layoutHelp);
		layoutAbout = (RelativeLayout) findViewById(R.id.layoutAbout);
		txtSetTime = (TextView) findViewById(R.id.txtSetTime);
		txtClearCache = (TextView) findViewById(R.id.txtClearCache);
		btnExitLogin = (Button) findViewById(R.id.btnExitLogin);
		btnSetTime = (Button) findViewById(R.id.btnSetTime);
	}

	@Override
	protected void setListen() {
		// All three radio buttons share one listener, which reacts only to the button becoming
		// checked.
		rdStatusOnline.setOnCheckedChangeListener(mStatusListener);
		rdStatusInvisible.setOnCheckedChangeListener(mStatusListener);
		rdStatusInvisibleStranger.setOnCheckedChangeListener(mStatusListener);
		chkNewsEnable.setOnCheckedChangeListener(mNewsListener);
		chkNewsRinging.setOnCheckedChangeListener(mNewsListener);
		chkNewsShake.setOnCheckedChangeListener(mNewsListener);
		// Row clicks go through setCheck, so tapping anywhere on a row behaves like tapping its
		// radio button.
		layoutStatusOnline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCheck(R.id.rdStatusOnline);
			}
		});
		layoutStatusInvisible.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCheck(R.id.rdStatusInvisible);
			}
		});
		layoutStatusInvisibleStranger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCheck(R.id.rdStatusInvisibleStranger);
			}
		});
		// Flipping the box fires mNewsListener, which saves the new value.
		layoutNewsEnable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chkNewsEnable.setChecked(!chkNewsEnable.isChecked());
			}
		});
		layoutNewsRinging.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chkNewsRinging.setChecked(!chkNewsRinging.isChecked());
			}
		});
		layoutNewsShake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chkNewsShake.setChecked(!chkNewsShake.isChecked());
			}
		});
		layoutPasswordUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), SettingPasswordActivity.class);
				startActivity(intent);
			}
		});
		layoutBlackList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), SettingBlackListActivity.class);
				startActivity(intent);
			}
		});
		layoutSuggestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), ChattingActivity.class);
				intent.putExtra("uid", 10000);
				startActivity(intent);
			}
		});
		layoutClearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner stays up until the clear thread has re-measured the cache and
				// mHandler has shown the new size.
				showLoading(true);
				Thread thread = new Thread(clearCacheRunnable);
				thread.start();
			}
		});
		layoutHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The "tab" extra selects the page SettingHelpActivity opens on: 1 here for help,
				// 0 below for about.
				intent.putExtra("tab", 1);
				intent.setClass(getInstance(), SettingHelpActivity.class);
				startActivity(intent);
			}
		});
		layoutAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("tab", 0);
				intent.setClass(getInstance(), SettingHelpActivity.class);
				startActivity(intent);
			}
		});
		btnExitLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RuntimeService.getInstance().quit(getActivity(), false);
			}
		});
		btnSetTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mutespan is stored as "begin-end"; e.g. "a-b" splits into ["a","b"] and fills
				// both fields, while a value with no dash gives one element and leaves both fields
				// empty.
				String arrTime[] = config.notify.Mutespan.split("-");
				View view = getLayoutInflater().inflate(R.layout.alert_setting_settime, null);
				final EditText etBeginTime = (EditText) view.findViewById(R.id.etBeginTime);
				final EditText etEndTime = (EditText) view.findViewById(R.id.etEndTime);
				if (arrTime.length > 1) {
					if (!TextUtils.isEmpty(arrTime[0]))
						etBeginTime.setText(arrTime[0]);
					if (!TextUtils.isEmpty(arrTime[1]))
						etEndTime.setText(arrTime[1]);

				}
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle("静音时段");
				builder.setView(view);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// Checks run in order: begin format, end format, then begin not later than
						// end; the first failure only shows a message, and the dialog closes
						// either way, so nothing is saved.
						if (!Commond.checkTime(etBeginTime.getText().toString())) {
							Commond.showInfo(getInstance(), "请输入正确的时间格式");
						} else if (!Commond.checkTime(etEndTime.getText().toString())) {
							Commond.showInfo(getInstance(), "请输入正确的时间格式");
						} else if (!Commond.compareTime(etBeginTime.getText().toString(), etEndTime.getText().toString())) {
							Commond.showInfo(getInstance(), "开始时间不能晚于结束时间");
						} else {
							// Rebuilds the same "begin-end" form that is split when the dialog
							// opens, then saves it for the current user and shows it.
							String strTime = new StringBuilder(etBeginTime.getText().toString()).append("-").append(etEndTime.getText().toString()).toString();
							config.notify.Mutespan = strTime;
							RuntimeService.getInstance().saveConfig(config, getCurrentUser().getId());
							txtSetTime.setText(strTime);
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
	}

	@Override
	protected void initData() {
		txtTopTitle.setText(R.string.footer_group5);
		txtTopTitle.setVisibility(View.VISIBLE);
		config = RuntimeService.getInstance().mConfig;
		// Status 1 maps to invisible, 2 to invisible to strangers, and any other value to online.
		// If the status listener is already attached, a check that changes here fires it and
		// starts a status task.
		switch (config.Status) {
			case 1:
				setCheck(R.id.rdStatusInvisible);
				break;
			case 2:
				setCheck(R.id.rdStatusInvisibleStranger);
				break;
			default:
				setCheck(R.id.rdStatusOnline);
				break;
		}
		chkNewsEnable.setChecked(config.notify.Enable);
		chkNewsRinging.setChecked(config.notify.Ringing);
		chkNewsShake.setChecked(config.notify.Shake);
		txtSetTime.setText(config.notify.Mutespan);
		// Measures the cache off the main thread; the result comes back through mHandler.
		Thread thread = new Thread(readCacheRunnable);
		thread.start();
	}

	@Override
	protected String getAction() {
		return "android.intent.action.SettingActivity";
	}

	@Override
	protected boolean waitingTask() {
		return waitingTask(mHideTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mHideTask);
	}

	/**
	 * Nothing to start here; status changes go through doTaskHide.
	 */
	@Override
	protected void doTask() {
	}

	/**
	 * If a hide task is still running, no new one starts; config.Status, already changed by the
	 * caller, is sent when the running one ends.
	 */
	private void doTaskHide(int type) {
		if (!waitingTask(mHideTask)) {
			// Remembered so that onPostExecute can tell whether config.Status moved on while this
			// task ran.
			iHideType = type;
			TaskParams taskParams = new TaskParams();
			taskParams.put("isHide", type);
			mHideTask = new HideTask();
			mHideTask.setListener(mHideTasklisListener);
			mHideTask.execute(taskParams);
		}
	}

	@Override
	protected void doReceive(Intent intent) {
	}

	/**
	 * Sets exactly one of the three buttons; an unknown id leaves all of them as they are.
	 */
	private void setCheck(int selectId) {
		switch (selectId) {
			case R.id.rdStatusOnline:
				rdStatusOnline.setChecked(true);
				rdStatusInvisible.setChecked(false);
				rdStatusInvisibleStranger.setChecked(false);
				break;
			case R.id.rdStatusInvisible:
				rdStatusOnline.setChecked(false);
				rdStatusInvisible.setChecked(true);
				rdStatusInvisibleStranger.setChecked(false);
				break;
			case R.id.rdStatusInvisibleStranger:
				rdStatusOnline.setChecked(false);
				rdStatusInvisible.setChecked(false);
				rdStatusInvisibleStranger.setChecked(true);
				break;
		}
	}

	private CompoundButton.OnCheckedChangeListener mStatusListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ignores the uncheck of the old button, so each switch starts at most one task.
			if (isChecked) {
				switch (buttonView.getId()) {
					case R.id.rdStatusOnline:
						config.Status = 0;
						doTaskHide(0);
						break;
					case R.id.rdStatusInvisible:
						config.Status = 1;
						doTaskHide(1);
						break;
					case R.id.rdStatusInvisibleStranger:
						config.Status = 2;
						doTaskHide(2);
						break;
				}
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mNewsListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each toggle writes its own field and saves the whole config at once for the current
			// user.
			switch (buttonView.getId()) {
				case R.id.chkNewsEnable:
					config.notify.Enable = chkNewsEnable.isChecked();
					RuntimeService.getInstance().saveConfig(config, getCurrentUser().getId());
					break;
				case R.id.chkNewsRinging:
					config.notify.Ringing = chkNewsRinging.isChecked();
					RuntimeService.getInstance().saveConfig(config, getCurrentUser().getId());
					break;
				case R.id.chkNewsShake:
					config.notify.Shake = chkNewsShake.isChecked();
					RuntimeService.getInstance().saveConfig(config, getCurrentUser().getId());
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses are handled by the host activity.
		return getParent().onKeyDown(keyCode, event);
	}

	private TaskListener mHideTasklisListener = new TaskAdapter() {

		@Override
		public void loading(boolean isShow) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// The status is saved to storage only on success; on failure config.Status keeps the
			// new value in memory only.
			if (result == TaskResult.OK) {
				RuntimeService.getInstance().saveConfig(config, getCurrentUser().getId());
				YTLog.log(TAG, "设置状态成功");
			}
			// A status chosen while this task ran is sent now. The task still counts as running
			// until this method returns, so it is let go first.
			if (config.Status != iHideType) {
				// For example, choosing invisible (1) and then online (0) while the first task
				// runs: it ends with iHideType 1 and Status 0, so a task for 0 starts.
				mHideTask = null;
				doTaskHide(config.Status);
			}
		}

	};

	private Runnable readCacheRunnable = new Runnable() {

		@Override
		public void run() {
			// Sums the size of the FileUtils.TEMP_FILE directory; the handler then shows it on the
			// main thread.
			long size = FileUtils.calculateDirectorySize(new File(FileUtils.TEMP_FILE));
			Message msg = new Message();
			msg.what = FLAG_READ_CACHE;
			msg.getData().putLong("size", size);
			mHandler.sendMessage(msg);
		}
	};

	private Runnable clearCacheRunnable = new Runnable() {

		@Override
		public void run() {
			// Deletes the image loader's cached files, then posts the re-measure, which runs on
			// mHandler's thread rather than on this worker thread.
			XiehouApplication.mImageLoader.getImageManager().clearFile();
			mHandler.post(readCacheRunnable);
		}
	};
}
