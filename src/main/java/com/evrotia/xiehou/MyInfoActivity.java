/*
 * Shows the signed-in user's profile inside a MainActivity host and lets the user edit it.
 * initData starts InfoTask, and its listener fills the text views and builds the images list
 * behind the grid. Tapping a profile row opens an editor with the row's tag and text; the edited
 * value comes back through onActivityResult under EDIT_MYINFO. Grid taps start a photo pick, set
 * an avatar or delete a picture. tmpImage carries the chosen picture from the dialog to the
 * listener that runs when that task ends.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.adapter.PersonInfoListAdapter;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.AvatarTask;
import com.evrotia.base.task.DeleteUploadTask;
import com.evrotia.base.task.InfoTask;
import com.evrotia.base.task.MyinfoeditTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.util.StringUtils;
import com.evrotia.base.widget.MyGridView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 简介:我的信息
 * 
 */
public class MyInfoActivity extends XiehouBaseActivity implements View.OnClickListener {

	private static final String TAG = MyInfoActivity.class.getSimpleName();
	/**
	 * Parent activity that owns progressLoading. It stays null when this activity is not hosted by
	 * a MainActivity, and then initWindow finishes the activity.
	 */
	private MainActivity main;
	private ImageView imgSex;
	/**
	 * onClick reads each view's tag with getTag().toString(), so every editable view here needs a
	 * tag; the tag is sent to the editor as infoKey.
	 */
	private TextView txtNickName, txtSex, txtSign,txtBirthday, txtFavor, txtProfession, txtCompany;
	private TextView txtSchool, txtFrequentPlace, txtSite, txtRegisterTime,txtSina;
	private LinearLayout layoutNickName, layoutSex, layoutSign,layoutBirthday, layoutFavor, layoutProfession, layoutCompany;
	private LinearLayout layoutSchool, layoutFrequentPlace, layoutSite, layoutSina,layoutEmpty;
	private Button btnBindSina;
	
	private MyGridView grdImages;

	/**
	 * Each handle is replaced with a new task on every run. waitingTask() checks all four, so the
	 * avatar, delete and unbind actions start only when none of them is still running.
	 */
	private GenericTask mInfoTask,mMyinfoeditTask,mDeleteUploadTask,mAvatarTask;

	private ArrayList<BasicNameValuePair> namesParams = new ArrayList<BasicNameValuePair>();

	private PersonInfoListAdapter adapter;
	/**
	 * Picture strings behind the grid. The avatar is kept at index 0, and the list may end with
	 * the "addpic" tile. Code that adds pictures keeps the list at no more than 8 entries, tile
	 * included.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	
	/**
	 * Set in the grid dialog just before the avatar or delete task starts, and read by that task's
	 * listener when it finishes.
	 */
	private String tmpImage = "";
	
	/**
	 * The loading indicator belongs to the host, so this does nothing unless the parent is a
	 * MainActivity.
	 */
	protected void showLoading(boolean isShow) {
		if (getParent() instanceof MainActivity && main != null) {
			main.progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.myinfo;
	}

	@Override
	protected void initWindow() {
		if (getParent() instanceof MainActivity) {
			main = (MainActivity) getParent();
		}
		if (main == null) {
			finish();
		}
		imgSex = (ImageView) findViewById(R.id.imgSex);
		txtNickName = (TextView) findViewById(R.id.txtNickName);
		txtSex = (TextView) findViewById(R.id.txtSex);
		txtSign = (TextView) findViewById(R.id.txtSign);
		txtBirthday = (TextView) findViewById(R.id.txtBirthday);
		txtFavor = (TextView) findViewById(R.id.txtFavor);
		txtProfession = (TextView) findViewById(R.id.txtProfession);
		txtCompany = (TextView) findViewById(R.id.txtCompany);
		txtSchool = (TextView) findViewById(R.id.txtSchool);
		txtFrequentPlace = (TextView) findViewById(R.id.txtFrequentPlace);
		txtSite = (TextView) findViewById(R.id.txtSite);
		txtRegisterTime = (TextView) findViewById(R.id.txtRegisterTime);
		txtSina = (TextView) findViewById(R.id.txtSina);

		layoutNickName = (LinearLayout) findViewById(R.id.layoutNickName);
		layoutSex = (LinearLayout) findViewById(R.id.layoutSex);
		layoutSign = (LinearLayout) findViewById(R.id.layoutSign);
		layoutBirthday = (LinearLayout) findViewById(R.id.layoutBirthday);
		layoutFavor = (LinearLayout) findViewById(R.id.layoutFavor);
		layoutProfession = (LinearLayout) findViewById(R.id.layoutProfession);
		layoutCompany = (LinearLayout) findViewById(R.id.layoutCompany);
		layoutSchool = (LinearLayout) findViewById(R.id.layoutSchool);
		layoutFrequentPlace = (LinearLayout) findViewById(R.id.layoutFrequentPlace);
		layoutSite = (LinearLayout) findViewById(R.id.layoutSite);
		layoutSina = (LinearLayout) findViewById(R.id.layoutSina);
		btnBindSina = (Button) findViewById(R.id.btnBindSina);

		grdImages = (MyGridView) findViewById(R.id.grdImages);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
	}

	@Override
	protected void setListen() {
		// Each grid item is a picture string or the "addpic" tile. The tile opens the photo
		// picker; a picture opens a dialog to set it as avatar or delete it.
		grdImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String info = (String) parent.getItemAtPosition(position);
				if( "addpic".equals(info)){
					Commond.takePhoto(getActivity());
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
					builder.setTitle("图片设置");
					String[] lables ={"设为头像","删除图片"};
					builder.setItems(lables, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into lables: 0 sets the avatar and 1 deletes.
							switch(which ){
							case 0://设为头像
								if( !waitingTask() ){
									// The picture the avatar listener acts on when this task ends.
									tmpImage = info;
									TaskParams paramsAdd = new TaskParams();
									paramsAdd.put("p", info );
									mAvatarTask = new AvatarTask();
									mAvatarTask.setListener(mAvatarTaskListener);
									mAvatarTask.execute( paramsAdd );
								}
							break;
							case 1://删除图片
								// The addpic tile is no picture: it is not counted.
								if( images.size() - (images.contains("addpic") ? 1 : 0) > 1 ){
									if( !waitingTask() ){
										// The picture the delete listener acts on when this task ends.
										tmpImage = info;
										TaskParams paramsDel = new TaskParams();
										paramsDel.put("p", info );
										mDeleteUploadTask = new DeleteUploadTask();
										mDeleteUploadTask.setListener( mDeleteUploadTaskListener);
										mDeleteUploadTask.execute( paramsDel );
									}
								}else{
									// For example, [a, addpic] counts one picture, so this message
									// shows instead of starting a delete.
									Commond.showInfo(getInstance(), "最后一张图片不能删除");
								}
							break;
							}
						}
					});
					builder.create().show();
				}
			}
		});

		// The button's text, set through resetFormSinaBind, decides the action. The bind label
		// opens MyInfoSinaActivity; the bind_cancel label asks for confirmation and then clears
		// the binding.
		btnBindSina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (btnBindSina.getText().toString().equalsIgnoreCase(getString(R.string.bind))) {
					Intent intent = new Intent();
					intent.putExtra("infoKey", txtSina.getTag().toString().trim());
					intent.putExtra("infoName", txtSina.getText().toString().trim());
					intent.setClass(getInstance(), MyInfoSinaActivity.class);
					// Uses the same request code as the profile rows, so the new sina value comes
					// back through the EDIT_MYINFO branch, which updates both txtSina and this
					// button.
					startActivityForResult(intent, Commond.EDIT_MYINFO);
					
				} else if (btnBindSina.getText().toString().equalsIgnoreCase(getString(R.string.bind_cancel))) {
					AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
					b.setTitle(R.string.tips);
					b.setMessage("是否确认取消绑定？");
					b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doTaskSinaClear();
						}
					});

					b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create().show();
				}
			}
		});

		// Every listed row goes to onClick below, which picks the editor and the values to pass
		// from the view id.
		layoutNickName.setOnClickListener(this);
		layoutSign.setOnClickListener(this);
		layoutFavor.setOnClickListener(this);
		layoutProfession.setOnClickListener(this);
		layoutCompany.setOnClickListener(this);
		layoutSchool.setOnClickListener(this);
		layoutFrequentPlace.setOnClickListener(this);
		layoutSite.setOnClickListener(this);
		layoutBirthday.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Shows a fixed title until the profile loads; mInfoTaskListener then replaces it with the
		// nickname.
		txtTopTitle.setText(R.string.footer_group4);
		txtTopTitle.setVisibility(View.VISIBLE);
		doTask();
	}

	/**
	 * Each case passes the row's tag as infoKey and its current text as infoName. Birthday opens
	 * MyInfoDayActivity and every other listed row opens MyInfoEditorActivity. onActivityResult
	 * matches the returned infoKey to decide which view to update.
	 */
	public void onClick(View v) {
		String infoKey = "";
		String infoName = "";
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.layoutNickName:
			infoKey = txtNickName.getTag().toString().trim();
			infoName = txtNickName.getText().toString().trim();
			intent.setClass(getInstance(), MyInfoEditorActivity.class);
			break;

		case R.id.layoutSign:
			infoKey = txtSign.getTag().toString().trim();
			infoName = txtSign.getText().toString().trim();
			intent.setClass(getInstance(), MyInfoEditorActivity.class);
			break;

		case R.id.layoutBirthday:
			infoKey = txtBirthday.getTag().toString().trim();
			infoName = txtBirthday.getText().toString().trim();
			intent.setClass(getInstance(), MyInfoDayActivity.class);
			break;

		case R.id.layoutFavor:
			infoKey = txtFavor.getTag().toString().trim();
			infoName = txtFavor.getText().toString().trim();
			intent.setClass(getInstance(), MyInfoEditorActivity.class);
			break;

		case R.id.layoutProfession:
			infoKey = txtProfession.getTag().toString().trim();
			infoName = txtProfession.getText().toString().trim();
			intent.setClass(getInstance(), MyInfoEditorActivity.class);
			break;

		case R.id.layoutCompany:
			infoKey = txtCompany.getTag().toString().trim();
			infoName = txtCompany.getText().toString().trim();
			intent.setClass(getInstance(), MyInfoEditorActivity.class);
			break;

		case R.id.layoutSchool:
			infoKey = txtSchool.getTag().toString().trim();
			infoName = txtSchool.getText().toString().trim();
			intent.setClass(getInstance(), MyInfoEditorActivity.class);
			break;

		case R.id.layoutFrequentPlace:
			infoKey = txtFrequentPlace.getTag().toString().trim();
			infoName = txtFrequentPlace.getText().toString().trim();
			intent.setClass(getInstance(), MyInfoEditorActivity.class);
			break;

		case R.id.layoutSite:
			infoKey = txtSite.getTag().toString().trim();
			infoName = txtSite.getText().toString().trim();
			intent.setClass(getInstance(), MyInfoEditorActivity.class);
			break;

		}
		intent.putExtra("infoKey", infoKey);
		intent.putExtra("infoName", infoName);
		startActivityForResult(intent, Commond.EDIT_MYINFO);
	}

	/**
	 * True while any of the four tasks is still running. Callers use this to keep a second action
	 * from starting.
	 */
	protected boolean waitingTask() {
		return waitingTask(mInfoTask) || waitingTask(mMyinfoeditTask) || waitingTask(mDeleteUploadTask) || waitingTask(mAvatarTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mInfoTask);
		cancelTask(mMyinfoeditTask);
		cancelTask(mDeleteUploadTask);
		cancelTask(mAvatarTask);
	}

	/**
	 * Only checks mInfoTask, so a running edit, delete or avatar task does not stop a reload. The
	 * account is the current user's id, or XiehouApplication.uid when there is no current user.
	 */
	protected void doTask() {
		if (!waitingTask(mInfoTask)) {
			TaskParams params = new TaskParams();
			params.put("account", getCurrentUser() == null ? XiehouApplication.uid : getCurrentUser().getId());
			mInfoTask = new InfoTask();
			mInfoTask.setListener(mInfoTaskListener);
			mInfoTask.execute(params);
		}
	}

	// 取消新浪微博绑定
	protected void doTaskSinaClear() {
		// Skipped while any task is running. The result arrives in mMyinfoeditTaskListener.
		if (!waitingTask()) {
			TaskParams params = new TaskParams();
			// Sending empty sina and sinaId values clears the binding on the server side.
			params.put("sina", "");
			params.put("sinaId", "");

			mMyinfoeditTask = new MyinfoeditTask();
			mMyinfoeditTask.setListener(mMyinfoeditTaskListener);
			mMyinfoeditTask.execute(params);
		}
	}

	// 任务监听
	private TaskListener mInfoTaskListener = new TaskAdapter() {
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK && task.getDataInfo() instanceof User) {
				User info = (User) task.getDataInfo();
				if (info != null && info.getId() > 0) {
					txtTopTitle.setText(info.getNickName());
					txtTopTitle.setVisibility(View.VISIBLE);

					txtNickName.setText(StringUtils.resetForm(info.getNickName()));
					txtSex.setText(Commond.getSex(info.getSex()));
					txtSign.setText(StringUtils.resetForm(info.getSign()));
					txtBirthday.setText( StringUtils.formatDate(info.getBirthday()) );
					txtFavor.setText(StringUtils.resetForm(info.getFavor()));
					txtProfession.setText(StringUtils.resetForm(info.getProfession()));
					txtCompany.setText(StringUtils.resetForm(info.getCompany()));
					txtSchool.setText(StringUtils.resetForm(info.getSchool()));
					txtFrequentPlace.setText(StringUtils.resetForm(info.getFrequentPlace()));
					txtSite.setText(StringUtils.resetForm(info.getSite()));
					txtRegisterTime.setText( StringUtils.formatDate(info.getRegisterTime()) );
					
					txtSina.setText(StringUtils.resetForm(info.getSina()));
					btnBindSina.setText(StringUtils.resetFormSinaBind(info.getSina()));
					imgSex.setImageResource((info.getSex() == 1 ? R.drawable.sex_woman : R.drawable.sex_man));

					// The avatar from getImage goes to index 0 unless it is already in the list,
					// which keeps the avatar first in the grid.
					images.addAll(info.getImages());
					if( !TextUtils.isEmpty(info.getImage()) && !images.contains(info.getImage())){
						images.add( 0,info.getImage() );
					}
					// The tile only fits when there is room. Seven pictures become eight entries
					// with the tile; eight pictures get no tile.
					if( images.size() < 8 ){
						images.add("addpic");
					}

					adapter = new PersonInfoListAdapter(getInstance(), images);
					grdImages.setAdapter(adapter);
					
					grdImages.setEmptyView(layoutEmpty);
				}
			}
		}
	};

	private TaskListener mMyinfoeditTaskListener = new TaskAdapter() {
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// A true Boolean means the unbind worked. The views are then reset from an empty
			// value, which gives the same text as a profile with no sina.
			if (result == TaskResult.OK && task.getDataInfo() instanceof Boolean) {
				Boolean info = (Boolean) task.getDataInfo();
				if (info) {
					txtSina.setText(StringUtils.resetForm(""));
					btnBindSina.setText(StringUtils.resetFormSinaBind(""));
					Commond.showInfo(getInstance(), "新浪微博取消绑定成功");
				} else {
					Commond.showInfo(getInstance(), "新浪微博取消绑定失败");
				}
			}
		}
	};

	
	private TaskListener mDeleteUploadTaskListener = new TaskAdapter(){
		public void loading(boolean isShow) {
			showLoading(isShow);
		};

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// Only the reply "OK", matched without case, removes tmpImage; any other reply leaves
			// the grid as it was.
			if (result == TaskResult.OK && task.getDataInfo() instanceof String ) {
				String info = (String) task.getDataInfo();
				if ( info.equalsIgnoreCase("OK")) {
					int orginCount = images.size();
					images.remove( tmpImage) ;
					// Eight entries with no tile means the list was full. Removing one leaves
					// seven pictures, so the tile comes back: 8 pictures become 7 plus addpic.
					// When the tile was already there, it is not added again.
					if(orginCount == 8 && !images.contains("addpic")){
						images.add("addpic");
					}
					adapter.refresh();
					Commond.showInfo(getInstance(),"成功删除了图片");
				}
			}
		}
	};
	
	/**
	 * A true result moves tmpImage to index 0, where the grid keeps the avatar. The picture is
	 * removed first so it does not appear twice.
	 */
	private TaskListener mAvatarTaskListener = new TaskAdapter(){
		public void loading(boolean isShow) {
			showLoading(isShow);
		};

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK && task.getDataInfo() instanceof Boolean ) {
				boolean info =  (Boolean) task.getDataInfo();
				if (info) {
					if( images.contains(tmpImage) ){
						images.remove(tmpImage);
					}
					images.add(0, tmpImage );
					adapter.refresh();
				}
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The chosen image's file path comes from the DATA column and is passed to
			// PictureCutActivity. That activity's result comes back under PICTURE_CUT.
			case Commond.TAKE_PHOTO:
				if (data != null && data.getData() != null) {
					Uri result = data.getData();
					String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
					// The activity manages this cursor's lifecycle, so it is not closed here. A
					// document or cloud provider may give no cursor or no path: then no cut opens.
					Cursor cur = managedQuery(result, projection, null, null, null);
					if (cur != null && cur.moveToNext() && !TextUtils.isEmpty(cur.getString(0))) {
						String strImg = cur.getString(0);
						YTLog.log(TAG, "相册图片地址：" + strImg);
						Intent intent = new Intent();
						intent.setClass(getInstance(), PictureCutActivity.class);
						intent.putExtra("picture", strImg);
						startActivityForResult(intent, Commond.PICTURE_CUT);
					}
				}
				break;
			// TAKE_PHOTO and PICTURE_CUT break out of the switch and reach the picture_cut
			// handling below. EDIT_MYINFO and unknown codes return before it.
			case Commond.PICTURE_CUT:
				break;
			case Commond.EDIT_MYINFO:
				// Reads extras from data without checking for null, so the editors must return an
				// intent with RESULT_OK.
				String infoKey = data.getStringExtra("infoKey");
				// The new value goes through resetForm, the same step used when the profile first
				// loads.
				String newValue = StringUtils.resetForm(data.getStringExtra("newValue"));

				// infoKey is matched without case. A nickname change also updates the title set by
				// mInfoTaskListener.
				if ("nickName".equalsIgnoreCase(infoKey)) {
					txtNickName.setText(newValue);
					txtTopTitle.setText(newValue);
				} else if ("sign".equalsIgnoreCase(infoKey))
					txtSign.setText(newValue);
				else if ("favor".equalsIgnoreCase(infoKey))
					txtFavor.setText(newValue);
				else if ("profession".equalsIgnoreCase(infoKey))
					txtProfession.setText(newValue);
				else if ("company".equalsIgnoreCase(infoKey))
					txtCompany.setText(newValue);
				else if ("school".equalsIgnoreCase(infoKey))
					txtSchool.setText(newValue);
				else if ("frequentPlace".equalsIgnoreCase(infoKey))
					txtFrequentPlace.setText(newValue);
				else if ("site".equalsIgnoreCase(infoKey))
					txtSite.setText(newValue);
				else if ("birthday".equalsIgnoreCase(infoKey))
					txtBirthday.setText(newValue);
				else if ("sina".equalsIgnoreCase(infoKey)) {
					txtSina.setText(newValue);
					btnBindSina.setText(StringUtils.resetFormSinaBind(newValue));
				}
				return;
			default:
				return;
			}
			// 裁剪后的图片已上传，加入图片列表
			if (data != null && !TextUtils.isEmpty(data.getStringExtra("picture_cut"))) {
				// The cut picture is already uploaded, so only the local list and the grid change
				// here.
				String path = data.getStringExtra("picture_cut");
				Commond.showInfo(getInstance(), "上传头像成功");
				// The picture goes before the last entry, the tile. For example, [a, b, addpic]
				// becomes [a, b, path, addpic]. With eight entries the last one is replaced, so 7
				// pictures plus the tile become 8 pictures and no tile.
				if( images.size() < 8 ){
					images.add(images.size() - 1, path);
				}else{
					images.set(images.size() - 1, path);
				}
				adapter.refresh();
			}
		}
	}

	/**
	 * Key events go to the hosting activity, which handles back and other keys. The parent must
	 * exist here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.getParent().onKeyDown(keyCode, event);
	}

	@Override
	protected String getAction() {
		return "android.intent.action.MyInfoActivity";
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void doReceive(Intent intent) {
	}
}
