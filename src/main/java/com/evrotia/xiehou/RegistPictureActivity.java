/*
 * Last registration step: the user picks a gallery image or takes a photo, the image goes through
 * PictureCutActivity, and a returned cut leads to fetching the user's info and entering the main
 * screen. onActivityResult chains the three request codes. TAKE_PHOTO and TAKE_CAMERA both open
 * PictureCutActivity with the image path and the Regist that initData read from "person".
 * PICTURE_CUT stores the returned uid and starts InfoTask through doTaskInfo, whose listener saves
 * a user with a positive id through RuntimeService and replaces this screen with MainActivity.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.base.app.Commond;
import com.evrotia.base.app.SimpleImageLoader;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.Regist;
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.InfoTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.util.FileUtils;

import java.io.File;

public class RegistPictureActivity extends XiehouBaseActivity {
	private static final String TAG = RegistPictureActivity.class.getSimpleName();
	private ProgressBar progressLoading;
	private Button btnTakePhoto;
	private Button btnTakeCamera;
	private File file;
	private ImageView imgPreview;
	private Button btnStepComplete;
	private Regist info;
	private String PhotoPath = "";
	/**
	 * Id returned by PictureCutActivity under "picture_uid"; it is 0 until a cut result supplies
	 * one and is sent as the InfoTask "account" parameter.
	 */
	private int uid = 0;
	private String p = "";

	@Override
	protected int getLayoutId() {
		return R.layout.regist_picture;
	}

	@Override
	protected void initWindow() {
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);
		btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
		btnTakeCamera = (Button) findViewById(R.id.btnTakeCamera);
		imgPreview = (ImageView) findViewById(R.id.imgPreview);
		btnStepComplete = (Button) findViewById(R.id.btnStepComplete);
	}

	@Override
	protected void setListen() {
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Commond.takePhoto(getActivity());
			}
		});
		btnTakeCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The path is kept in a field, and in the saved state, so case 2 can read it when
				// the camera returns, also to a screen the system ended and made again meanwhile.
				PhotoPath = FileUtils.buildFileName();
				Commond.takeCamera(getActivity(), PhotoPath);
			}
		});
		btnStepComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The complete button requests user info with the current uid, the same call that
				// a cut result makes.
				doTaskInfo();
			}
		});
	}

	@Override
	protected void initData() {
		btnTopBack.setText(R.string.step_prev);
		btnTopBack.setVisibility(View.VISIBLE);
		txtTopTitle.setText(R.string.header_person);
		txtTopTitle.setVisibility(View.VISIBLE);

		Bundle bundle = getIntent().getExtras();
		// Without "person" only a message is shown and the screen stays open, with info left null.
		if (bundle != null && bundle.getSerializable("person") != null) {
			info = (Regist) bundle.getSerializable("person");
		} else {
			Commond.showInfo(getInstance(), "您的注册资料不完整，请返回上一步重新操作");
		}
	}

	@Override
	protected void showLoading(boolean isShow) {
		if (progressLoading != null) {
			progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		// The complete button is disabled while InfoTask reports loading.
		btnStepComplete.setEnabled(isShow ? false : true);
	}

	@Override
	protected String getAction() {
		return null;
	}

	private GenericTask mInfoTask;
	private GenericTask mRegisterTask;

	@Override
	protected boolean waitingTask() {
		// A running register task or info task both count as waiting.
		return waitingTask(mRegisterTask) || waitingTask(mInfoTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mRegisterTask);
		cancelTask(mInfoTask);
	}

	private TaskListener mInfoTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			try {
				// Only an OK result whose data is a User is used, and only a user with an id above
				// 0 is saved and leads on; otherwise the screen stays. Any exception on this path
				// is logged and not rethrown.
				if (result == TaskResult.OK && task.getDataInfo() instanceof User) {
					User info = (User) task.getDataInfo();
					if (info != null && info.getId() > 0) {
						RuntimeService.getInstance().saveUser(info);
						Intent intent = new Intent();
						intent.setClass(getInstance(), MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			} catch (Exception e) {
				YTLog.error(TAG, "ex:", e);
			}
		}
	};

	@Override
	protected void doTask() {
	}

	private void doTaskInfo() {
		// A second call while InfoTask is still waiting does nothing, so requests are not doubled.
		if (!waitingTask(mInfoTask)) {
			TaskParams params = new TaskParams();
			params.put("account", uid);
			mInfoTask = new InfoTask();
			mInfoTask.setListener(mInfoTaskListener);
			mInfoTask.execute(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick or photo, are ignored, but super
		// is still called below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Commond.TAKE_PHOTO:// 选择照片返回
				if (data != null && data.getData() != null) {
					Uri result = data.getData();

					String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
					// DATA comes first in the projection, so column 0 is the image file path. A
					// document or cloud provider may give no cursor or no path: then no cut opens.
					Cursor cur = managedQuery(result, projection, null, null, null);
					if (cur != null && cur.moveToNext() && !TextUtils.isEmpty(cur.getString(0))) {
						String strImg = cur.getString(0);
						YTLog.log(TAG, "相册图片地址：" + strImg);
						// file records the chosen image; the path itself goes to the cut screen as
						// "picture", and the Regist goes as "person".
						file = new File(strImg);

						Intent intent = new Intent();
						intent.setClass(getInstance(), PictureCutActivity.class);
						intent.putExtra("picture", strImg);
						intent.putExtra("person", info);
						startActivityForResult(intent, Commond.PICTURE_CUT);
					}
				}
				break;
			case Commond.TAKE_CAMERA:// 拍照返回
				// The camera result is not read for a path; the path used is the one chosen before
				// the camera opened.
				file = new File(PhotoPath);
				YTLog.log(TAG, "拍照图片地址：" + PhotoPath);
				Intent intent = new Intent();
				intent.setClass(getInstance(), PictureCutActivity.class);
				intent.putExtra("picture", PhotoPath);
				intent.putExtra("person", info);
				startActivityForResult(intent, Commond.PICTURE_CUT);
				break;
			case Commond.PICTURE_CUT:// 裁剪照片返回
				// A cut counts only with a non-empty "picture_cut" path; the preview then shows
				// the smaller image variant, and InfoTask fetches the user for the returned uid.
				if (data != null && !TextUtils.isEmpty(data.getStringExtra("picture_cut"))) {
					String path = data.getStringExtra("picture_cut");
					uid = data.getIntExtra("picture_uid", 0);
					if (!TextUtils.isEmpty(path)) {
						Commond.showInfo(getInstance(), "注册成功");
						SimpleImageLoader.display(getInstance(), imgPreview, Commond.imageSmaller(path));
						doTaskInfo();// 获取用户信息并进入主页
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "PhotoPath", the key that onRestoreInstanceState reads back.
		outState.putString("PhotoPath", PhotoPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		PhotoPath = savedInstanceState.getString("PhotoPath");
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void doReceive(Intent intent) {
	}
}
