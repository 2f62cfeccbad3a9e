/*
 * Lets the user change the password. A button click checks the three fields and, when they pass,
 * doTask sends the old and new passwords through MypsdeditTask. The listener field receives the
 * task's result. On success it clears the fields and finishes the screen; otherwise it shows a
 * message. mMypsdeditTask holds the latest task, so waitingTask and cancelTask can check or stop
 * it and a second tap cannot start a duplicate.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrotia.base.app.Commond;
import com.evrotia.base.task.MypsdeditTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;

/**
 * 修改密码
 */
public class SettingPasswordActivity extends XiehouBaseActivity {
	private final static String TAG = SettingPasswordActivity.class.getSimpleName();
	private EditText etOldPassword, etNewPassword, etReNewPassword;
	private Button btnUpdatePassword;
	private GenericTask mMypsdeditTask;
	
	@Override
	protected void showLoading(boolean isLoading) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_password;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void initWindow() {
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etReNewPassword = (EditText) findViewById(R.id.etReNewPassword);
		btnUpdatePassword = (Button) findViewById(R.id.btnUpdatePassword);
	}

	@Override
	protected void setListen() {
		btnUpdatePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPasswordStr = etOldPassword.getText().toString();
				String newPasswordStr = etNewPassword.getText().toString();
				String newRePasswordStr = etReNewPassword.getText().toString();

				// The checks run in this order and only the first failing one is reported. For
				// example, an empty old password together with mismatched new ones shows only the
				// old-password message. The comparison is exact, so a trailing space makes the two
				// entries differ.
				if (TextUtils.isEmpty(oldPasswordStr))
					Commond.showInfo(getInstance(), "旧密码不能为空");
				else if (TextUtils.isEmpty(newPasswordStr))
					Commond.showInfo(getInstance(), "新密码不能为空");
				else if (TextUtils.isEmpty(newRePasswordStr))
					Commond.showInfo(getInstance(), "重复密码不能为空");
				else if (!newPasswordStr.equals(newRePasswordStr))
					Commond.showInfo(getInstance(), "两次新密码输入不一致,请重新输入");
				else
					doTask();
			}

		});
	}

	@Override
	protected void initData() {
		btnTopBack.setVisibility(View.VISIBLE);
		txtTopTitle.setText(R.string.setting_updatePasswordTitle);
		txtTopTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected String getAction() {
		return null;
	}

	@Override
	protected boolean waitingTask() {
		return waitingTask(mMypsdeditTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mMypsdeditTask);
	}

	@Override
	protected void doTask() {
		// Skips the request while an earlier one is still running. Only the old and new passwords
		// are sent; the repeated entry serves just the local match check.
		if (!waitingTask(mMypsdeditTask)) {
			TaskParams params = new TaskParams();
			params.put("oldPwd", etOldPassword.getText().toString());
			params.put("newPwd", etNewPassword.getText().toString());
			mMypsdeditTask = new MypsdeditTask();
			mMypsdeditTask.setListener(mMypsdeditTaskListener);
			mMypsdeditTask.execute(params);
		}
	}

	@Override
	protected void doReceive(Intent intent) {

	}

	private TaskListener mMypsdeditTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isLoading) {
			// showLoading is empty on this screen, so nothing visible changes while the task runs.
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult taskResult) {
			super.onPostExecute(task, taskResult);
			// Only an OK result carrying a Boolean is acted on. True clears the fields and closes
			// the screen, and false keeps it open with a failure message. Any other payload shows
			// nothing.
			if (taskResult == TaskResult.OK) {
				if (task.getDataInfo() instanceof Boolean) {
					Boolean info = (Boolean) task.getDataInfo();
					if (info) {
						Commond.showInfo(getInstance(), "修改密码成功");
						clearText();
						finish();
					} else
						Commond.showInfo(getInstance(), "修改密码失败");
				}
			}
		}
		
		@Override
		public void onFailed(GenericTask task) {
			super.onFailed(task);
			// Every failure the task reports here is shown to the user as an incorrect old
			// password.
			Commond.showInfo(getInstance(), "原密码不正确");
		}
	};
	
	/**
	 * Empties all three fields; called on success just before finish.
	 */
	private void clearText(){
		etOldPassword.setText("");
		etNewPassword.setText("");
		etReNewPassword.setText("");
	}

}
