/*
 * Collects an account name and password as the first registration step and checks the name with
 * the server before the user may go on. Losing focus on the account field, or a step click after
 * the name changed, runs doTask. doTask validates the text locally and then starts UserExistsTask,
 * whose listener turns the answer into a tick or cross through showOkText, which also sets iOk.
 * The step click reads iOk and strCheckAccount to wait, recheck, or pass a Regist holding account
 * and password to RegistPersonActivity. While a check runs, showLoading disables the step button.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.Regist;
import com.evrotia.base.task.UserExistsTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.util.StringUtils;

import java.util.regex.Pattern;

/**
 * First registration step. Leaving the account field checks the account; the step button forwards
 * a Regist to RegistPersonActivity only once iOk is 2 for the account shown.
 */
public class RegistAccountActivity extends XiehouBaseActivity {
	private static final String TAG = RegistAccountActivity.class.getSimpleName();
	private ProgressBar progressLoading;
	private Button btnStep1;
	private EditText etAccount;
	private EditText etPassword;
	private TextView txtCheckAccount;

	/**
	 * Value 0 is the start state and is also set after a local rejection, a taken name or a failed
	 * check; doTask sets 1 just before a check starts, and showOkText sets 2 only on a free name.
	 */
	private int iOk = 0;// 1检查账号是否存在任务中;2账号可用，可以点击下一步

	/**
	 * The account the last check was started for; iOk 2 holds for this account only.
	 */
	private String strCheckAccount = "";

	@Override
	protected int getLayoutId() {
		return R.layout.regist_account;
	}

	@Override
	protected void initWindow() {
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);
		btnStep1 = (Button) findViewById(R.id.btnStep1);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		txtCheckAccount = (TextView) findViewById(R.id.txtCheckAccount);
	}

	@Override
	protected void setListen() {
		etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only focus loss triggers a check, so the name is checked once focus leaves the
				// field rather than on every keystroke.
				if (!hasFocus) {
					doTask();
				}
			}
		});
		btnStep1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: empty name, empty password, a password where
				// Reg_Chinese finds a match (find, so one such character is enough), a check still
				// running, a stale check, then forwarding. With iOk 0 no branch matches and the
				// click does nothing.
				String strAccount = etAccount.getText().toString().trim();
				String strPassword = etPassword.getText().toString().trim();
				if (TextUtils.isEmpty(strAccount)) {
					Commond.showInfo(getInstance(), "用户名不能为空");
				} else if (TextUtils.isEmpty(strPassword)) {
					Commond.showInfo(getInstance(), "密码不能为空");
				} else if (Pattern.compile(StringUtils.Reg_Chinese).matcher(strPassword).find()) {
					Commond.showInfo(getInstance(), "密码必须为非中文");
				} else if (iOk == 1) {
					Commond.showInfo(getInstance(), "正在验证账号是否存在，请稍后");
				} else if (iOk == 2 && !strAccount.equals(strCheckAccount)) {
					// Edited after its check without leaving the field: checked now, not forwarded.
					doTask();
				} else if (iOk == 2) {
					// Account and password are read again from the fields, trimmed as above, and
					// the Regist travels as a Serializable under "account", the key
					// RegistPersonActivity requires.
					Regist regist = new Regist();
					regist.setAccount(etAccount.getText().toString().trim());
					regist.setPassword(etPassword.getText().toString().trim());
					Bundle bundle = new Bundle();
					bundle.putSerializable("account", regist);
					Intent intent = new Intent();
					intent.setClass(getInstance(), RegistPersonActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
		// The header's right button opens the login screen; this screen is not finished, so it
		// stays behind it.
		btnTopRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopRight.setText(R.string.header_login);
		btnTopRight.setVisibility(View.VISIBLE);
		txtTopTitle.setText(R.string.regist);
		txtTopTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showLoading(boolean isShow) {
		if (progressLoading != null) {
			progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		// The step button stays disabled for as long as the task listener reports loading.
		btnStep1.setEnabled(isShow ? false : true);
	}

	@Override
	protected String getAction() {
		return null;
	}

	private GenericTask mUserExistsTask;

	@Override
	protected boolean waitingTask() {
		return waitingTask(mUserExistsTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mUserExistsTask);
	}

	/**
	 * Listener for UserExistsTask: loading drives showLoading, and the finished result is read as
	 * whether the account already exists.
	 */
	private TaskListener mUserExistsTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// Only an OK result whose data is a Boolean changes the mark: true means the name is
			// taken (cross, iOk 0), false means it is free (tick, iOk 2).
			if (result == TaskResult.OK && task.getDataInfo() instanceof Boolean) {
				// The data is already a Boolean, so the round trip through its string gives back
				// the same value.
				boolean info = Boolean.valueOf(task.getDataInfo().toString());
				if (info) {
					Commond.showInfo(getInstance(), "账号已存在");
					showOkText(false);
				} else {
					showOkText(true);
				}
			}
		}

		@Override
		public void onFailed(GenericTask task) {
			super.onFailed(task);
			Commond.showInfo(getInstance(), "对不起，服务器繁忙");
			// Resetting to 0 keeps a later click from waiting on a check that failed; the mark
			// beside the field is left as it was.
			iOk = 0;
		}
	};

	@Override
	protected void doTask() {
		String strAccount = etAccount.getText().toString().trim();
		// Local rules come first, in order: not empty, not digits only (matches, so the whole text
		// must fit Reg_Number), then the whole text must match Reg_NumberAndLetter. Each rejection
		// shows a cross and sets iOk 0 without any server call.
		if (TextUtils.isEmpty(strAccount)) {
			Commond.showInfo(getInstance(), "用户名不能为空");
			showOkText(false);
		} else if (Pattern.compile(StringUtils.Reg_Number).matcher(strAccount).matches()) {
			Commond.showInfo(getInstance(), "用户名不能为纯数字");
			showOkText(false);
		} else if (!Pattern.matches(StringUtils.Reg_NumberAndLetter, strAccount)) {
			Commond.showInfo(getInstance(), "用户名必须为5-16位字母和数字混合组成");
			showOkText(false);
		} else {
			// A running check is not restarted. Text edited meanwhile is only checked on the next
			// focus loss or step click.
			if (waitingTask(mUserExistsTask)) {
				// 等待账号校验任务完成
			} else {
				// iOk 1 and the checked name are set before the task starts, so a step click can
				// tell that a check is running and can later compare the field against
				// strCheckAccount.
				iOk = 1;
				strCheckAccount = strAccount;
				TaskParams params = new TaskParams();
				params.put("account", strAccount);
				mUserExistsTask = new UserExistsTask();
				mUserExistsTask.setListener(mUserExistsTaskListener);
				mUserExistsTask.execute(params);
			}
		}
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void doReceive(Intent intent) {
	}

	/**
	 * Shows the tick or cross beside the account and keeps iOk in step with it: a tick always goes
	 * with 2, a cross always with 0.
	 */
	private void showOkText(boolean isOk) {
		txtCheckAccount.setVisibility(View.VISIBLE);
		if (isOk) {
			txtCheckAccount.setText("√");
			txtCheckAccount.setTextColor(getResources().getColor(R.color.green));
			iOk = 2;
		} else {
			txtCheckAccount.setText("×");
			txtCheckAccount.setTextColor(getResources().getColor(R.color.red));
			iOk = 0;
		}
	}
}
