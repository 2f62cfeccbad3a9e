/*
 * Shows a chosen photo, lets the user drag a square crop frame over it and turn it in quarter
 * steps, then sends the crop region to the server. initData compresses the image from the
 * "picture" extra and hands it to setCut, which measures the image and screen and sizes the frame
 * through setCutLayout; touch events then move the frame through picMove. The header button starts
 * one of two task chains: with a "person" Regist, registration (built with the file) then the cut
 * task, then the user query, which saves the user and opens MainActivity; without one, upload,
 * then the cut task, then the activity finishes with "picture_cut" and "picture_uid". The fields
 * p, uid, mX, mY and iDeg are shared by these callbacks, so the cut request uses the frame
 * position and turn count current when the earlier task completes.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.Regist;
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.InfoTask;
import com.evrotia.base.task.PictureCutTask;
import com.evrotia.base.task.RegisterTask;
import com.evrotia.base.task.UploadTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.util.ImageUtils;
import com.evrotia.base.util.StringUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 类描述：抠图类
 */
public class PictureCutActivity extends XiehouBaseActivity {
	private static final String TAG = PictureCutActivity.class.getSimpleName();
	// 屏幕与控件变量
	private ProgressBar progressLoading;
	private ImageView imgPicture;
	private ImageView imgRolatRight;
	private ImageView imgRolatLeft;
	private LinearLayout layoutCut;
	/**
	 * Side of the square crop frame; setCutLayout always sets width and height to the same value,
	 * the shorter measured side of the image.
	 */
	private int intWidth;
	private int intHeight;
	/**
	 * Screen size in pixels, used by picMove to keep the frame on screen when the image is larger
	 * than the display.
	 */
	private int intScreenX;
	private int intScreenY;
	/**
	 * Top-left offset of the crop frame in view pixels; setCutLayout resets it to 0 after every
	 * turn.
	 */
	private float mX;
	private float mY;
	/**
	 * Measured size of the image as currently displayed, which swaps after each quarter turn.
	 */
	private int iPicWidth;
	private int iPicHeight;
	/**
	 * Path of the compressed image file that is registered or uploaded.
	 */
	private String strImg = "";
	/**
	 * Server-side picture path taken from the register or upload response; it is sent to the cut
	 * task and returned in the result intent.
	 */
	private String p = "";

	private int iRotate = 0;// 旋转角度
	/**
	 * Net clockwise quarter turns: +1 per right turn, -1 per left turn, so it can go negative;
	 * doTaskPictureCut reduces it to 0..3.
	 */
	private int iDeg = 0;// 旋转的次数
	
	/**
	 * Recorded once in setCut and not changed by turns, so doTaskPictureCut can map the frame back
	 * to the unturned image.
	 */
	private int iPicOriginWidth; //源图宽
	private int iPicOriginHeight; //源图高
	private int intDefaultX; //默认X显示位置
	private int intDefaultY; //默认Y显示位置
	
	/**
	 * When non-null, the finish button takes the registration path instead of the upload path.
	 */
	private Regist mRegist;// 注册用户对象
	/**
	 * The cut listener acts only while this is false.
	 */
	private boolean isRegist = false;
	/**
	 * Set from the registration response; stays 0 on the upload path and is returned as
	 * "picture_uid".
	 */
	private int uid = 0;

	// 定义任务
	private GenericTask mRegisterTask;// 注册任务
	private GenericTask mPictureCutTask;// 抠图任务
	private GenericTask mUploadTask;// 上传任务
	private GenericTask mInfoTask; //用户

	/**
	 * Continues only on an OK JSON result that has "u" and a positive uid; otherwise the chain
	 * stops here without starting the cut.
	 */
	private TaskListener mRegisterTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// 1、用户注册
			if (result == TaskResult.OK
					&& task.getDataInfo() instanceof JSONObject) {
				JSONObject json = (JSONObject) task.getDataInfo();
				YTLog.log(TAG, "注册完成后返回:"+json.toString());

				if (StringUtils.isJsonHasValue(json, "u")) {
					uid = json.optInt("u");
					p = json.optString("p");

					if (uid > 0) {
						// 注册成功
						Commond.showInfo(getInstance(), "注册成功");

						// 开始抠图
						doTaskPictureCut(p);
					}
				}
			}
		}
	};

	/**
	 * On the registration path this queries the user; otherwise it returns p and uid to the caller
	 * and closes.
	 */
	private TaskListener mPictureCutTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// 2、头像抠图
			if (result == TaskResult.OK && !isRegist) {
				if (mRegist != null) {
					// 纯注册：查询用户信息后跳转到MainActivity
					doTaskInfo();
				} else {
					// 修改用户头像
					Intent intent = new Intent();
					setResult(RESULT_OK, intent.putExtra("picture_cut", p)
							.putExtra("picture_uid", uid));
					finish();
				}
			}

		}
	};

	/**
	 * A failure only shows a message; a success whose JSON has "p" stores that path and starts the
	 * cut with it.
	 */
	private TaskListener mUploadTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onFailed(GenericTask task) {
			super.onFailed(task);
			Commond.showInfo(getInstance(), "上传文件失败");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// 1、上传头像
			if (result == TaskResult.OK
					&& task.getDataInfo() instanceof JSONObject) {
				JSONObject json = (JSONObject) task.getDataInfo();
				if (StringUtils.isJsonHasValue(json, "p")) {
					p = json.optString("p");
					YTLog.log(TAG, "服务器返回文件路径:" + p);
					// 开始抠图
					doTaskPictureCut(p);
				}
			}
		}
	};
	
	/**
	 * Only a User with a positive id is saved and leads to MainActivity; exceptions are logged, so
	 * the screen stays open.
	 */
	private TaskListener mInfoTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			try {
				// 获取信息完成
				// 2、返回用户信息
				if (result == TaskResult.OK
						&& task.getDataInfo() instanceof User) {
					User info = (User) task.getDataInfo();
					if (info != null && info.getId() > 0) {
						//保存用户对象
						RuntimeService.getInstance().saveUser(info);
						//跳转到MainActivity
						Intent intent = new Intent();
						intent.setClass(getInstance(), MainActivity.class);
						startActivity(intent);
						// 取消自身Activity
						finish();
					}
				}
			} catch (Exception e) {
				YTLog.error(TAG, "ex:", e);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.picturecut;
	}

	@Override
	protected void initWindow() {
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);

		imgPicture = (ImageView) findViewById(R.id.imgPicture);
		imgRolatRight = (ImageView) findViewById(R.id.imgRolatRight);
		imgRolatLeft = (ImageView) findViewById(R.id.imgRolatLeft);
		layoutCut = (LinearLayout) findViewById(R.id.layoutCut);
	}

	@Override
	protected void setListen() {
		btnTopRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// 完成
					if (mRegist != null) {
						doTaskRegister(mRegist, strImg);
					} else {
						doTaskUpload(strImg, "", 0);
					}
				} catch (Exception e) {
					YTLog.error(TAG, "ex:", e);
				}
			}
		});

		// 顺时针旋转
		imgRolatRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iRotate = 90;
				iDeg++;
				// The turn is applied to the bitmap now shown, so repeated turns compound on the
				// already turned image.
				Bitmap img = ImageUtils.drawableToBitmap(imgPicture
						.getDrawable());
				Matrix matrix = new Matrix();
				matrix.postRotate(iRotate);
				iPicWidth = img.getWidth();
				iPicHeight = img.getHeight();
				Bitmap newImg = Bitmap.createBitmap(img, 0, 0, iPicWidth,
						iPicHeight, matrix, true);
				imgPicture.setImageBitmap(newImg);

				// Measuring with unspecified specs gives the new bitmap's natural size, e.g. an
				// 800x600 image becomes 600x800.
				imgPicture.measure(0, 0);
				iPicWidth = imgPicture.getMeasuredWidth();
				iPicHeight = imgPicture.getMeasuredHeight();
				// Resizes the frame to the new shorter side and moves it back to the top-left
				// corner.
				setCutLayout();
			}
		});

		// 逆时针旋转
		imgRolatLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iRotate = -90;
				iDeg--;
				Bitmap img = ImageUtils.drawableToBitmap(imgPicture
						.getDrawable());
				Matrix matrix = new Matrix();
				matrix.postRotate(iRotate);
				iPicWidth = img.getWidth();
				iPicHeight = img.getHeight();
				Bitmap newImg = Bitmap.createBitmap(img, 0, 0, iPicWidth,
						iPicHeight, matrix, true);
				imgPicture.setImageBitmap(newImg);

				imgPicture.measure(0, 0);
				iPicWidth = imgPicture.getMeasuredWidth();
				iPicHeight = imgPicture.getMeasuredHeight();
				setCutLayout();
			}
		});
	}

	@Override
	protected void initData() {
		// 头部
		btnTopRight.setText(R.string.header_finish);
		btnTopRight.setVisibility(View.VISIBLE);
		txtTopTitle.setText(R.string.header_picturecut);
		txtTopTitle.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(getIntent().getStringExtra("picture"))) {
			strImg = getIntent().getStringExtra("picture");
			try {
				File file = new File(strImg);
				File f = XiehouApplication.mImageLoader
						.getImageManager().compressImage(file, 90);
				// The compressed copy replaces strImg, so that file is what gets registered or
				// uploaded; an exception is logged and the frame stays unsized.
				strImg = f.getPath();
				setCut(BitmapFactory.decodeFile(strImg));
				YTLog.log(TAG, strImg);
			} catch (Exception ex) {
				YTLog.error(TAG, "ex:", ex);
			}
		}

		if (getIntent().getSerializableExtra("person") != null) {
			mRegist = (Regist) getIntent().getSerializableExtra("person");
		}
	}

	/**
	 * 显示抠图
	 */
	private void setCut(Bitmap bitmap) {
		// 显示图片
		imgPicture.setImageBitmap(bitmap);

		// 获取显示图片的宽度、高度
		imgPicture.measure(0, 0);
		iPicWidth = imgPicture.getMeasuredWidth();
		iPicHeight = imgPicture.getMeasuredHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕尺寸
		intScreenX = dm.widthPixels;
		intScreenY = dm.heightPixels;

		Bitmap img = ImageUtils.drawableToBitmap(imgPicture
				.getDrawable());
		
		//保存原图的大小
		iPicOriginWidth = img.getWidth();
		iPicOriginHeight = img.getHeight();
		YTLog.log(TAG, "imgPicture:" + iPicWidth + "*" + iPicHeight);
		setCutLayout();
	}
	
	
	/**
	 * 设置抠图大小
	 */
	private void setCutLayout(){
		// 计算默认宽度高度
		if (iPicWidth <= iPicHeight) {
			intWidth = intHeight = iPicWidth;
		} else {
			intWidth = intHeight = iPicHeight;
		}
		mX = mY = 0;
		android.widget.AbsoluteLayout.LayoutParams para;
		para = new android.widget.AbsoluteLayout.LayoutParams(intWidth,
				intHeight, 0, 0);
		layoutCut.setLayoutParams(para);
		YTLog.log(TAG, "layoutCut:" + intWidth + "*" + intHeight);
	}

	/**
	 * 图形移动
	 * @param moveX 触摸点X
	 * @param moveY 触摸点Y
	 */
	private void picMove(float moveX, float moveY) {
		// Centres the frame on the touch point, then clamps it inside the image, e.g. width 480,
		// frame 480, touch x 300 gives mX 60, clamped to 0.
		mX = moveX - intWidth / 2;
		mY = moveY - intHeight / 2;
		
		if (mX + intWidth > iPicWidth) {
			mX = iPicWidth - intWidth;
		} else if (mX < 0) {
			mX = 0;
		}

		// Applies a second clamp to the screen only when the image is wider than the screen.
		if (iPicWidth > intScreenX) {
			if (mX + intWidth > intScreenX) {
				mX = intScreenX - intWidth;
			} else if (mX < 0) {
				mX = 0;
			}
		}

		if (mY + intHeight > iPicHeight) {
			mY = iPicHeight - intHeight;
		} else if (mY < 0) {
			mY = 0;
		}

		if (iPicHeight > intScreenY) {
			// Because the frame is square, intWidth here equals intHeight.
			if (mY + intWidth > intScreenY) {
				mY = intScreenY - intHeight;
			} else if (mY < 0) {
				mY = 0;
			}
		}
		YTLog.log(TAG, "当前坐标:" + Float.toString(mX) + "," + Float.toString(mY));
		android.widget.AbsoluteLayout.LayoutParams para;
		para = new android.widget.AbsoluteLayout.LayoutParams(intWidth,
				intHeight, (int) mX, (int) mY);
		layoutCut.setLayoutParams(para);
	}

	@Override
	protected void showLoading(boolean isShow) {
		// The null check lets task callbacks run safely even if initWindow has not found the bar.
		if (progressLoading != null) {
			progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected boolean waitingTask() {
		// Only the cut task counts as pending here.
		return waitingTask(mPictureCutTask);
	}

	@Override
	protected void cancelTask() {
		// 取消当前任务-mPictureCutTask
		cancelTask(mPictureCutTask);

		// 取消当前任务-mRegisterTask
		cancelTask(mRegisterTask);
	}

	@Override
	protected void doTask() {

	}

	/**
	 * 执行mPictureCutTask抠图接口
	 */
	private void doTaskPictureCut(String strP) {
		// Skipped entirely while a previous cut task is still running.
		if (!waitingTask(mPictureCutTask)) {
			int d = 0;
			if (iDeg >=0){
				d = iDeg % 4;
			} else{
				// Maps negative counts into 0..3, e.g. iDeg -1: -1 % 4 is -1, 4 - 1 = 3, 3 % 4 =
				// 3, the same as three right turns; -4 gives (4 - 0) % 4 = 0.
				d = (4 - Math.abs(iDeg % 4)) % 4;
			}
			
			TaskParams params = new TaskParams();
			params.put("p", strP);
			// Converts the frame offset from the turned view back to the unturned image, choosing
			// the formula by turn count and whether the original is portrait, e.g. case 1 with a
			// 600x800 original, side 600, mX 0, mY 100 gives x 100, y 800 - 600 - 0 = 200.
			switch (d) {
				case 0:
					params.put("x", mX);
					params.put("y", mY);
					break;
				case 1:
					if (iPicOriginHeight > iPicOriginWidth) {
						params.put("x", mY);
						params.put("y", iPicOriginHeight-intHeight-mX);
					} else {
						params.put("x", mY);
						params.put("y", mX);
					}
					break;
				case 2:
					if (iPicOriginHeight >= iPicOriginWidth) {
						params.put("x", mX);
						params.put("y", iPicOriginHeight-intHeight-mY);
					} else {
						params.put("x", iPicOriginWidth-intWidth-mX);
						params.put("y", mY);
					}
					break;
				case 3:
					if (iPicOriginHeight >= iPicOriginWidth) {
						params.put("x", mY);
						params.put("y", mX);
					} else {
						params.put("x", iPicOriginWidth-intWidth-mY);
						params.put("y", mX);
					}
					break;
			}
			// Sends the frame side, the unturned image size and the reduced turn count alongside
			// the offset.
			params.put("w", intWidth);
			params.put("h", intHeight);
			params.put("sw", iPicOriginWidth);
			params.put("sh", iPicOriginHeight);
			params.put("deg", d);
	
			mPictureCutTask = new PictureCutTask();
			mPictureCutTask.setListener(mPictureCutTaskListener);
			mPictureCutTask.execute(params);
		}
	}

	/**
	 * 执行mRegisterTask注册接口
	 */
	private void doTaskRegister(Regist info, final String picPath) {
		// Registration runs only when the image file exists; otherwise the user is asked to upload
		// a picture.
		if (!waitingTask(mRegisterTask)) {
			File file = new File(picPath);
			if (file != null && file.exists() && file.isFile()) {
				TaskParams params = new TaskParams();
				params.put("a", info.getAccount());
				params.put("p", info.getPassword());
				params.put("n", info.getName());
				params.put("s", info.getSex());
				params.put("b", info.getBirthday());

				mRegisterTask = new RegisterTask(file);
				mRegisterTask.setListener(mRegisterTaskListener);
				mRegisterTask.execute(params);

			} else {
				Commond.showInfo(getInstance(), "请上传头像");
			}
		}
	}

	/**
	 * 执行上传头像调用mUploadTask任务
	 * 
	 * @param k
	 *            自定义的文件id
	 * @param c
	 *            1: 表示需要抠图 0: 表示不需要抠图 此处为0
	 */
	private void doTaskUpload(final String picPath, String k, int c) {
		// A missing file does nothing here, with no message; k is sent only when non-empty and c
		// is sent as a string.
		if (!waitingTask(mUploadTask)) {
			File file = new File(picPath);
			if (file.exists() && file.isFile()) {
				TaskParams params = new TaskParams();
				// 条件初始化
				params.put("uid", XiehouApplication.uid);
				params.put("e", XiehouApplication.e);
				params.put("n", "media");
				if (!TextUtils.isEmpty(k))
					params.put("k", k);
				params.put("c", String.valueOf(c));

				mUploadTask = new UploadTask(file);
				mUploadTask.setListener(mUploadTaskListener);
				mUploadTask.execute(params);
			}
		}
	}
	
	  /**
	 * 执行InfoTask查询用户信息接口
	 */
	private void doTaskInfo() {
		// Looks up the user by the uid from registration, sent under the "account" key.
		if (!waitingTask(mInfoTask)) {
			TaskParams params = new TaskParams();
			params.put("account", uid);
			mInfoTask = new InfoTask();
			mInfoTask.setListener(mInfoTaskListener);
			mInfoTask.execute(params);
		}
	}	

	@Override
	protected String getAction() {
		return null;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void doReceive(Intent intent) {
	}

	// 触发图片移动
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = 0, y = 0;
		x = event.getX();
		y = event.getY();

		try {
			// Down, move and up all reposition the frame, so a tap alone also moves it; returning
			// true consumes every event.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				picMove(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				picMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
				picMove(x, y);
				break;
			}
		} catch (Exception ex) {
			YTLog.error(TAG, "ex:", ex);
		}
		return true;
	}
}
