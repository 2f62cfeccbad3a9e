/*
 * Runs the login screen: it checks the typed name and password, then hands them to a background
 * LoginTask. The shared listener shows or hides the progress bar and enables or disables the
 * button while the task runs. On an OK result carrying a User, it records the login, saves the
 * user and loads that user's config. It then asks RuntimeService for the position, and only inside
 * that callback does it set up chat and open MainActivity. setListen and initData use the views
 * that initWindow looks up, so initWindow has to run first.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.api.ICallback;
import com.evrotia.base.app.Callbacker;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.LoginTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;

/**
 * 用户登录页面
 */
public class LoginActivity extends XiehouBaseActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText etUserName;

	private EditText etUserPassword;

	private Button btnLogin;

	private ProgressBar progressLoading;

	/**
	 * Holds the most recently started login task, and stays null until the first submit;
	 * waitingTask and cancelTask always act on this one reference.
	 */
	private GenericTask mLoginTask;

	@Override
	protected int getLayoutId() {
		return R.layout.login;
	}

	@Override
	protected void initWindow() {
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserPassword = (EditText) findViewById(R.id.etUserPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);
	}

	@Override
	protected void setListen() {
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doTask();
			}
		});
		// btnTopRight comes from the base class; here it opens the registration screen.
		btnTopRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), RegistAccountActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void initData() {
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopRight.setVisibility(View.VISIBLE);
		btnTopRight.setText(getString(R.string.header_regist));
		txtTopTitle.setVisibility(View.VISIBLE);
		txtTopTitle.setText(getString(R.string.header_login));
		// Pre-fills the name that doTask cached under "username", so the last attempted name comes
		// back on the next visit.
		etUserName.setText(Preferences.getCacheStr(getInstance(), "username"));

	}

	/**
	 * One listener instance is reused by every task that doTask creates.
	 */
	private TaskListener mLoginTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			try {
				super.onPostExecute(task, result);
				if (result == TaskResult.OK) {
					// An OK result whose data is not a User falls through with no message and no
					// navigation.
					if (task.getDataInfo() instanceof User) {
						final User info = (User) task.getDataInfo();
						XiehouApplication.isLogin = true;
						RuntimeService.getInstance().saveUser(info);
						// The config is looked up by the id of the user just saved, replacing any
						// previous user's config.
						RuntimeService.getInstance().mConfig = RuntimeService.getInstance().getConfig(info.getId());

						Callbacker callback = new Callbacker();
						callback.setOnCallback(new ICallback() {

							@Override
							public void call(Object... params) {
								etUserPassword.setText("");
								ChatRoomService.BLL.init(info.getId());
								Commond.showInfo(LoginActivity.this, "登录成功");
								Intent intent = new Intent();
								intent.setClass(getInstance(), MainActivity.class);
								startActivity(intent);

							}
						});
						// Navigation is deferred: the password is cleared, chat is initialised and
						// MainActivity is opened only when this callback fires.
						RuntimeService.getInstance().getPosition(callback);

					}
				} else {
						Commond.showInfo(LoginActivity.this, "登录失败");
				}
			} catch (Exception ex) {

				// Any exception in handling the result is only logged, so the user stays on this
				// screen with no message.
				YTLog.error(TAG, "ex:", ex);
			}
		}
	};

	@Override
	protected boolean waitingTask() {

		return waitingTask(mLoginTask);
	}

	@Override
	protected void cancelTask() {

		cancelTask(mLoginTask);
	}

	@Override
	protected void doTask() {

		// While a previous login task is still pending, taps are ignored, so a second request is
		// never sent.
		if (!waitingTask()) {
			String strName = etUserName.getText().toString().trim();
			String strPassword = etUserPassword.getText().toString().trim();
			
			if(TextUtils.isEmpty(strName)){
				Commond.showInfo(getInstance(), "账号不能为空");
				return;
			}
			// A true return from checkLoginName is treated as an invalid name and stops the login.
			if(Commond.checkLoginName(strName)){
				Commond.showInfo(getInstance(), "请输入正确的邮箱地址");
				return;
			}
			if(TextUtils.isEmpty(strPassword)){
				Commond.showInfo(getInstance(), "密码不能为空");
				return;
			}
			
			// The name is cached before the request is sent, so a failed attempt also pre-fills
			// the field next time.
			Preferences.setCacheStr(getInstance(), "username", strName);
			// The password is not kept; one that an earlier login stored is removed.
			Preferences.remove(getInstance(), "password");
			
			TaskParams params = new TaskParams();
			params.put("name", strName);
			params.put("passwd", strPassword);
			// The login type is derived from the name itself by Commond.getLoginType.
			params.put("type", Commond.getLoginType(strName));
			mLoginTask = new LoginTask();
			mLoginTask.setListener(mLoginTaskListener);
			mLoginTask.execute(params);
		}
	}

	@Override
	protected String getAction() {

		return "android.intent.action.LoginActivity";
	}

	@Override
	protected Activity getActivity() {

		return this;
	}

	/**
	 * Intents delivered to this screen are ignored.
	 */
	@Override
	protected void doReceive(Intent intent) {

	}

	@Override
	protected void showLoading(boolean islock) {

		if (progressLoading != null) {
			progressLoading.setVisibility(islock ? View.VISIBLE : View.GONE);
		}
		// Disabling the button while loading adds a second guard against double submission,
		// alongside waitingTask.
		btnLogin.setEnabled(!islock ? true : false);

	}
}
