/*
 * Shows another user's profile and lets the viewer message, follow or unfollow, block or report
 * them. initData reads the target uid from the launch intent and starts an InfoTask. That task's
 * listener fills the header, the introduction rows, the relation label and an image grid of at
 * most eight entries. The follow button runs FocusAddTask or FocusDeleteTask depending on isFocus,
 * and their listeners flip isFocus, the button text and the relation label taken from
 * relationTexts. Blocking and reporting go through ChatRoomService rather than the activity's task
 * fields, and initWindow must bind the views before setListen and initData use them.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotia.base.adapter.PersonInfoListAdapter;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.User;
import com.evrotia.base.task.FocusAddTask;
import com.evrotia.base.task.FocusDeleteTask;
import com.evrotia.base.task.InfoTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.util.StringUtils;
import com.evrotia.base.widget.MyGridView;

import java.util.ArrayList;

/**
 * Serves as the checked-change listener for all three footer radio buttons so their icons follow
 * the checked state, while their actions live in separate click listeners.
 */
public class PersonInfoActivity extends XiehouBaseActivity implements CompoundButton.OnCheckedChangeListener {

	private static final String TAG = PersonInfoActivity.class.getSimpleName();

	private ImageView imgGuidChat;
	private LinearLayout layoutEmpty;
	private MyGridView grdImages;
	private LinearLayout layoutAgeSex;
	private ImageView imgSex;
	private TextView txtAge;
	private TextView txtStar;
	private TextView txtSign;
	private TextView txtDistance;
	private TextView txtRelate;
	private TextView txtRegisterTime;
	private RadioButton rdMessage;
	private RadioButton rdFocus;
	private RadioButton rdPushback;
	private LinearLayout layoutWeibo;
	private ImageView imgQQWeibo;
	private ImageView imgSinaWeibo;
	private LinearLayout layoutIntroduce;
	private LinearLayout layoutFavor;
	private LinearLayout laytouProfession;
	private LinearLayout laytouCompany;
	private LinearLayout layoutSchool;
	private LinearLayout layoutFrequentPlace;
	private LinearLayout layoutSite;
	private LinearLayout layoutFavorSeparate;
	private LinearLayout laytouProfessionSeparate;
	private LinearLayout laytouCompanySeparate;
	private LinearLayout layoutSchoolSeparate;
	private LinearLayout layoutFrequentPlaceSeparate;
	private LinearLayout layoutSiteSeparate;
	private TextView txtFavor;
	private TextView txtProfession;
	private TextView txtCompany;
	private TextView txtSchool;
	private TextView txtFrequentPlace;
	private TextView txtSite;
	private ProgressBar progressLoading;

	private PersonInfoListAdapter adapter;
	/**
	 * Image strings shown in the grid and passed whole to GalleryActivity; cleared and rebuilt on
	 * each successful profile load.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	// Until a profile loads, the pair of relation 0 holds, as isFocus 0 does.
	private String[] relationTexts = { "陌生人", "已关注" };
	/**
	 * Target user's id from the launch extra "uid", 0 when absent; sent to the tasks under the
	 * keys "account", "to" and "fid".
	 */
	private int uid = 0;
	/**
	 * 0 means the follow button offers following and 1 unfollowing; it picks the click branch and
	 * the icon set in showFocusRadioButton.
	 */
	private int isFocus = 0;
	/**
	 * Keeps the chosen complaint text so mSuspectTaskListener can quote it once the report
	 * returns.
	 */
	private String strNote = "";

	/**
	 * Only these three tasks are checked by waitingTask and cancelTask; the block and report calls
	 * are not tracked here.
	 */
	private GenericTask mInfoTask;
	private GenericTask mFocusAddTask;
	private GenericTask mFocusDeleteTask;

	@Override
	public void showLoading(boolean show) {
		if (progressLoading != null) {
			progressLoading.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.personinfo;
	}

	@Override
	protected void initWindow() {
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);
		imgGuidChat = (ImageView) findViewById(R.id.imgGuidChat);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
		grdImages = (MyGridView) findViewById(R.id.grdImages);
		layoutAgeSex = (LinearLayout) findViewById(R.id.layoutAgeSex);
		imgSex = (ImageView) findViewById(R.id.imgSex);
		txtAge = (TextView) findViewById(R.id.txtAge);
		txtStar = (TextView) findViewById(R.id.txtStar);
		txtSign = (TextView) findViewById(R.id.txtSign);
		txtDistance = (TextView) findViewById(R.id.txtDistance);
		txtRelate = (TextView) findViewById(R.id.txtRelate);
		txtRegisterTime = (TextView) findViewById(R.id.txtRegisterTime);
		rdMessage = (RadioButton) findViewById(R.id.rdMessage);
		rdFocus = (RadioButton) findViewById(R.id.rdFocus);
		rdPushback = (RadioButton) findViewById(R.id.rdPushback);
		layoutWeibo = (LinearLayout) findViewById(R.id.in_personinfo_weibo);
		// The weibo icons and introduction rows are looked up inside their containers, so each
		// container must be found before its children.
		imgQQWeibo = (ImageView) layoutWeibo.findViewById(R.id.imgQQWeibo);
		imgSinaWeibo = (ImageView) layoutWeibo.findViewById(R.id.imgSinaWeibo);
		layoutIntroduce = (LinearLayout) findViewById(R.id.in_personinfo_introduce);
		layoutFavor = (LinearLayout) layoutIntroduce.findViewById(R.id.layoutFavor);
		laytouProfession = (LinearLayout) layoutIntroduce.findViewById(R.id.laytouProfession);
		laytouCompany = (LinearLayout) layoutIntroduce.findViewById(R.id.laytouCompany);
		layoutSchool = (LinearLayout) layoutIntroduce.findViewById(R.id.layoutSchool);
		layoutFrequentPlace = (LinearLayout) layoutIntroduce.findViewById(R.id.layoutFrequentPlace);
		layoutSite = (LinearLayout) layoutIntroduce.findViewById(R.id.layoutSite);
		layoutFavorSeparate = (LinearLayout) layoutIntroduce.findViewById(R.id.layoutFavorSeparate);
		laytouProfessionSeparate = (LinearLayout) layoutIntroduce.findViewById(R.id.laytouProfessionSeparate);
		laytouCompanySeparate = (LinearLayout) layoutIntroduce.findViewById(R.id.laytouCompanySeparate);
		layoutSchoolSeparate = (LinearLayout) layoutIntroduce.findViewById(R.id.layoutSchoolSeparate);
		layoutFrequentPlaceSeparate = (LinearLayout) layoutIntroduce.findViewById(R.id.layoutFrequentPlaceSeparate);
		layoutSiteSeparate = (LinearLayout) layoutIntroduce.findViewById(R.id.layoutSiteSeparate);
		txtFavor = (TextView) layoutIntroduce.findViewById(R.id.txtFavor);
		txtProfession = (TextView) layoutIntroduce.findViewById(R.id.txtProfession);
		txtCompany = (TextView) layoutIntroduce.findViewById(R.id.txtCompany);
		txtSchool = (TextView) layoutIntroduce.findViewById(R.id.txtSchool);
		txtFrequentPlace = (TextView) layoutIntroduce.findViewById(R.id.txtFrequentPlace);
		txtSite = (TextView) layoutIntroduce.findViewById(R.id.txtSite);
	}

	@Override
	protected void setListen() {
		// These only swap icons on checked changes; the actions sit in the click listeners below,
		// so one tap can trigger both.
		rdMessage.setOnCheckedChangeListener(this);
		rdFocus.setOnCheckedChangeListener(this);
		rdPushback.setOnCheckedChangeListener(this);

		grdImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid items are the strings from images, so the tapped one is sent as
				// CurrentImage together with the full list.
				String info = (String) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(getInstance(), GalleryActivity.class);
				intent.putExtra("UserName", txtTopTitle.getText().toString());
				intent.putExtra("CurrentImage", info);
				intent.putExtra("Images", images);
				intent.putExtra("Large", true);
				startActivity(intent);
			}
		});

		imgSinaWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), SinaWeiboActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("UserName", txtTopTitle.getText().toString());
				// The tag is the sina id that mInfoTaskListener stored when the profile loaded.
				intent.putExtra("sinaid", v.getTag().toString());
				startActivity(intent);
			}
		});

		rdMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores false under guid_chat for the current user, the flag initData reads to
				// decide whether to show the chat hint.
				Preferences.setCacheBoolean(getInstance(), "guid_chat", Integer.valueOf(getCurrentUser().getId()), Boolean.valueOf(false));
				imgGuidChat.setVisibility(View.GONE);
				// Reuses the launch intent, so its extras travel on to ChattingActivity along with
				// the uid put again here.
				Intent intent = PersonInfoActivity.this.getIntent();
				intent.setClass(getInstance(), ChattingActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});

		rdFocus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while any tracked task runs, including the profile load, so isFocus is
				// not acted on before the loaded relation has set it.
				if (!waitingTask()) {
					if (isFocus == 0) {
						doTaskFocusAdd();
					}
					else {
						doTaskFocusDelete();
					}
				}
			}
		});

		rdPushback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
				builder.setTitle("拉黑/举报");
				builder.setItems(R.array.pushbacklist, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into R.array.pushbacklist: 0 blocks the user, 1 opens
						// a second list of complaint reasons.
						switch (which) {
						case 0:// 加入黑名单
							ChatRoomService.BLL.toBlack(uid, mBlackListAddTaskListener);
							break;
						case 1:// 举报
							AlertDialog.Builder builderBlackList = new AlertDialog.Builder(PersonInfoActivity.this);
							builderBlackList.setTitle("举报");
							builderBlackList.setItems(R.array.complaintlist, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The array is read again so the chosen index maps to the text
									// that is both sent with inform and kept in strNote.
									String[] array = getResources().getStringArray(R.array.complaintlist);
									strNote = array[which];
									ChatRoomService.BLL.inform(uid, strNote, mSuspectTaskListener);
								}
							});
							builderBlackList.create().show();
							break;
						}
					}
				});
				builder.create().show();
			}
		});
	}

	@Override
	protected void initData() {
		btnTopBack.setVisibility(View.VISIBLE);
		// A missing extra gives uid 0, which still goes to InfoTask as the account.
		uid = getIntent().getIntExtra("uid", 0);
		// The chat hint is shown only when a current user exists and their guid_chat flag is true.
		if (getCurrentUser() != null && Preferences.getCacheBoolean(getInstance(), "guid_chat", Integer.valueOf(getCurrentUser().getId()))) {
			imgGuidChat.setVisibility(View.VISIBLE);
		}
		doTask();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rdMessage:
			rdMessage.setCompoundDrawablesWithIntrinsicBounds(0, isChecked ? R.drawable.footer_message_on : R.drawable.footer_message, 0, 0);
			break;
		case R.id.rdFocus:
			// The focus icon depends on isFocus as well as the checked state, so it goes through
			// showFocusRadioButton.
			showFocusRadioButton();
			break;
		case R.id.rdPushback:
			rdPushback.setCompoundDrawablesWithIntrinsicBounds(0, isChecked ? R.drawable.footer_pushback_on : R.drawable.footer_pushback, 0, 0);
			break;
		}
	}

	@Override
	protected boolean waitingTask() {
		// Stops at the first running task; a true result blocks new profile loads and follow
		// clicks.
		return waitingTask(mInfoTask) || waitingTask(mFocusAddTask) || waitingTask(mFocusDeleteTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mInfoTask);
		cancelTask(mFocusAddTask);
		cancelTask(mFocusDeleteTask);
	}

	@Override
	protected void doTask() {
		if (!waitingTask()) {
			TaskParams params = new TaskParams();
			params.put("account", uid);
			mInfoTask = new InfoTask();
			mInfoTask.setListener(mInfoTaskListener);
			mInfoTask.execute(params);
		}
	}

	private void doTaskFocusAdd() {
		// Checks only its own task, though the click path has already checked all three through
		// waitingTask.
		if (!waitingTask(mFocusAddTask)) {
			TaskParams params = new TaskParams();
			params.put("to", uid);
			mFocusAddTask = new FocusAddTask();
			mFocusAddTask.setListener(mFocusAddTaskListener);
			mFocusAddTask.execute(params);
		}
	}

	private void doTaskFocusDelete() {
		if (!waitingTask(mFocusDeleteTask)) {
			TaskParams params = new TaskParams();
			params.put("fid", uid);
			mFocusDeleteTask = new FocusDeleteTask();
			mFocusDeleteTask.setListener(mFocusDeleteTaskListener);
			mFocusDeleteTask.execute(params);
		}
	}

	private TaskListener mInfoTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// Nothing changes unless the result is OK, the data is a User and its id is positive;
			// otherwise the screen keeps its previous contents.
			if (result == TaskResult.OK) {
				Object object = task.getDataInfo();
				if (object instanceof User) {
					User info = (User) object;
					if (info != null && info.getId() > 0) {
						txtTopTitle.setText(info.getNickName());
						txtTopTitle.setVisibility(View.VISIBLE);
						txtAge.setText(Commond.getAges(info.getBirthday()));
						txtStar.setText(Commond.getStar(info.getBirthday()));
						txtSign.setText(TextUtils.isEmpty(info.getSign()) ? "这家伙很懒，什么也没写哦" : info.getSign());
						// Joins the distance to the user's coordinates and the time since their
						// last login, separated by a space.
						txtDistance.setText(RuntimeService.getInstance().getDistance(info.getLat(), info.getLng()) + " " + Commond.getTimeSpan(info.getLastLogin()));
						txtRegisterTime.setText(StringUtils.formatDate(info.getRegisterTime()));

						// Sex 1 selects the woman background and icon; any other value gets the
						// man ones.
						layoutAgeSex.setBackgroundResource(info.getSex() == 1 ? R.drawable.bg_sex_woman : R.drawable.bg_sex_man);
						imgSex.setImageResource(info.getSex() == 1 ? R.drawable.sex_woman_white : R.drawable.sex_man_white);

						// A sina id counts only when non-empty and not "0"; the same test drives
						// the container and the icon, and the id becomes the icon's tag for its
						// click handler.
						layoutWeibo.setVisibility(!TextUtils.isEmpty(info.getSinaId()) && !info.getSinaId().equals("0") ? View.VISIBLE : View.GONE);
						imgSinaWeibo.setVisibility(!TextUtils.isEmpty(info.getSinaId()) && !info.getSinaId().equals("0") ? View.VISIBLE : View.GONE);
						imgSinaWeibo.setTag(info.getSinaId());
						imgQQWeibo.setVisibility(!TextUtils.isEmpty(info.getQq()) ? View.VISIBLE : View.GONE);

						layoutFavor.setVisibility(!TextUtils.isEmpty(info.getFavor()) ? View.VISIBLE : View.GONE);
						laytouProfession.setVisibility(!TextUtils.isEmpty(info.getProfession()) ? View.VISIBLE : View.GONE);
						laytouCompany.setVisibility(!TextUtils.isEmpty(info.getCompany()) ? View.VISIBLE : View.GONE);
						layoutSchool.setVisibility(!TextUtils.isEmpty(info.getSchool()) ? View.VISIBLE : View.GONE);
						layoutFrequentPlace.setVisibility(!TextUtils.isEmpty(info.getFrequentPlace()) ? View.VISIBLE : View.GONE);
						layoutSite.setVisibility(!TextUtils.isEmpty(info.getSite()) ? View.VISIBLE : View.GONE);

						// Each separator copies its row's visibility, so a hidden row leaves no
						// divider behind.
						layoutFavorSeparate.setVisibility(layoutFavor.getVisibility());
						laytouProfessionSeparate.setVisibility(laytouProfession.getVisibility());
						laytouCompanySeparate.setVisibility(laytouCompany.getVisibility());
						layoutSchoolSeparate.setVisibility(layoutSchool.getVisibility());
						layoutFrequentPlaceSeparate.setVisibility(layoutFrequentPlace.getVisibility());
						layoutSiteSeparate.setVisibility(layoutSite.getVisibility());

						txtFavor.setText(StringUtils.resetForm(info.getFavor()));
						txtProfession.setText(StringUtils.resetForm(info.getProfession()));
						txtCompany.setText(StringUtils.resetForm(info.getCompany()));
						txtSchool.setText(StringUtils.resetForm(info.getSchool()));
						txtFrequentPlace.setText(StringUtils.resetForm(info.getFrequentPlace()));
						txtSite.setText(StringUtils.resetForm(info.getSite()));

						// The introduction block is only ever made visible here and never hidden,
						// so its starting state comes from the layout.
						if (!TextUtils.isEmpty(info.getFavor()) || !TextUtils.isEmpty(info.getProfession()) || !TextUtils.isEmpty(info.getCompany()) || !TextUtils.isEmpty(info.getSchool())
								|| !TextUtils.isEmpty(info.getFrequentPlace()) || !TextUtils.isEmpty(info.getSite())) {
							layoutIntroduce.setVisibility(View.VISIBLE);
						}

						// Relations 0 and 1 pair stranger with followed, and any other value pairs
						// fan with mutual friend. The follow listeners use index 1 after following
						// and index 0 after unfollowing: relation 2 then follow shows 互为好友, and
						// relation 3 then unfollow shows 我的粉丝.
						relationTexts = info.getRelation() == 0 || info.getRelation() == 1 ? new String[] { "陌生人", "已关注" } : new String[] { "我的粉丝", "互为好友" };

						// Relations 1 and 3 mean the viewer already follows, so isFocus becomes 1
						// and the button offers unfollowing; 0 and 2 offer following.
						switch (info.getRelation()) {
						case 0:
							txtRelate.setText("陌生人");
							rdFocus.setText("关  注");
							isFocus = 0;
							break;
						case 1:
							txtRelate.setText("已关注");
							rdFocus.setText("取消关注");
							isFocus = 1;
							break;
						case 2:
							txtRelate.setText("我的粉丝");
							rdFocus.setText("关  注");
							isFocus = 0;
							break;
						case 3:
							txtRelate.setText("互为好友");
							rdFocus.setText("取消关注");
							isFocus = 1;
							break;
						// Any other relation shows 自己 and sets isFocus to 0 but leaves the button
						// text unchanged.
						default:
							txtRelate.setText("自己");
							isFocus = 0;
							break;
						}
						showFocusRadioButton();
						// Empty image strings are dropped before the avatar check.
						images.clear();
						for (String s : info.getImages()) {
							if (!TextUtils.isEmpty(s)) {
								images.add(s);
							}
						}
						// The avatar goes first only when it is not already among the images, so
						// it is never listed twice.
						if (!TextUtils.isEmpty(info.getImage()) && !images.contains(info.getImage())) {
							images.add(0, info.getImage());
						}
						// Trims from the end down to eight. With ten images, i=10 removes index 9
						// and i=9 removes index 8, then the loop stops at i=8. A prepended avatar
						// therefore stays and the last gallery image is dropped instead.
						if (images.size() > 8) {
							for (int i = images.size(); i > 8; i--) {
								images.remove(i - 1);
							}
						}
						// A new adapter is built on every load, and the empty layout shows
						// whenever images ends up empty.
						adapter = new PersonInfoListAdapter(getInstance(), images);
						grdImages.setAdapter(adapter);
						grdImages.setEmptyView(layoutEmpty);
					}
				}
			}
		}
	};

	private TaskListener mBlackListAddTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				Object object = task.getDataInfo();
				// The data must be a Boolean: true confirms the block, false shows the failure
				// message, and a non-OK result or other data shows nothing.
				if (object instanceof Boolean) {
					boolean info = (Boolean) object;
					if (info) {
						Commond.showInfo(getInstance(), "您成功地将" + txtTopTitle.getText() + "加入黑名单   ");
					}
					else {
						Commond.showInfo(getInstance(), "操作失败");
					}
				}
			}
		}
	};

	private TaskListener mFocusAddTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				Object object = task.getDataInfo();
				if (object instanceof Integer) {
					int info = (Integer) object;
					// 201 is the only value treated as success; a non-OK result shows no message
					// in this listener.
					if (info == 201) {
						Commond.showInfo(getInstance(), "你已成功关注了" + txtTopTitle.getText());
						txtRelate.setText(relationTexts[1]);
						rdFocus.setText("取消关注");
						isFocus = 1;
						showFocusRadioButton();
					}
					else {
						Commond.showInfo(getInstance(), "关注操作失败");
					}
				}
			}
		}
	};

	private TaskListener mFocusDeleteTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				Object object = task.getDataInfo();
				if (object instanceof Integer) {
					int info = (Integer) object;
					// Only the value 200 updates the relation label, the button text and isFocus;
					// any other shows the failure message.
					if (info == 200) {
						Commond.showInfo(getInstance(), "你已成功取消了对" + txtTopTitle.getText() + "的关注");
						// The label falls back to index 0 of the pair chosen when the profile
						// loaded.
						txtRelate.setText(relationTexts[0]);
						rdFocus.setText("关  注");
						isFocus = 0;
						showFocusRadioButton();
					}
					else {
						Commond.showInfo(getInstance(), "取消操作失败");
					}
				}
			}
			else {
				// Unlike the follow listener, this one also shows the failure message when the
				// result is not OK.
				Commond.showInfo(getInstance(), "取消操作失败");
			}
		}
	};

	private TaskListener mSuspectTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// Any non-OK result is reported as the user having already been reported, without
			// looking at the task's data.
			if (result == TaskResult.OK) {
				Commond.showInfo(getInstance(), "您成功地举报了" + txtTopTitle.getText() + "参与" + strNote);
			}
			else {
				Commond.showInfo(getInstance(), "该用户已被你举报，工作人员正在处理");
			}
		}
	};

	@Override
	protected String getAction() {
		// Returns a fixed action string to XiehouBaseActivity; doReceive below does nothing with
		// any intent passed to it.
		return "android.intent.action.PersonInfoActivity";
	}

	@Override
	protected void doReceive(Intent intent) {

	}

	@Override
	protected Activity getActivity() {
		return PersonInfoActivity.this;
	}

	/**
	 * Picks one of four icons: isFocus 0 uses the follow pair and 1 the unfollow pair, each with
	 * an "on" variant when checked; any other value leaves the icon as it is.
	 */
	private void showFocusRadioButton() {
		if (isFocus == 0) {
			rdFocus.setCompoundDrawablesWithIntrinsicBounds(0, rdFocus.isChecked() ? R.drawable.footer_focus_on : R.drawable.footer_focus, 0, 0);
		}
		else if (isFocus == 1) {
			rdFocus.setCompoundDrawablesWithIntrinsicBounds(0, rdFocus.isChecked() ? R.drawable.footer_unfocus_on : R.drawable.footer_unfocus, 0, 0);
		}
	}
}
