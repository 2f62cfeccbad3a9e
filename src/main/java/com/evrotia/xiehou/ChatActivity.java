/*
 * Shows the chat user list inside a MainActivity tab, using a ChatAdapter built over the shared
 * ChatRoomService.cacheData, and lets the user ignore all unread messages or enter a delete mode.
 * Delete mode is marked by btnTopRight2 being visible, the adapter showing delete controls and
 * main.isLock being true. Leaving it, through the complete button or the showDelDone dialog, hides
 * the controls, clears the lock and hands ChatAdapter.removeIds to a DeleteChatUserHistoryTask.
 * While delete mode is on, item taps, onPause and an IsLock broadcast all raise that dialog
 * instead. ChatRoomService calls back through onRefreshCall once setListen registers this
 * activity.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrotia.base.adapter.ChatAdapter;
import com.evrotia.base.app.Commond;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.DeleteChatUserHistoryTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ChatActivity extends XiehouBaseActivity implements ChatRoomService.BLL.OnRefresh {

	final static private String TAG = ChatActivity.class.getSimpleName();

	/**
	 * Hosting tab activity, set in initWindow only when the parent is a MainActivity; it supplies
	 * the progress bar and the isLock flag.
	 */
	private MainActivity main;

	private LinearLayout layoutDeleteMessge;
	private LinearLayout layoutIgnoreMessge;
	private LinearLayout layoutEmpty;
	private ListView listBase;

	private ChatAdapter adapter;

	private ArrayList<BasicNameValuePair> namesParams = new ArrayList<BasicNameValuePair>();
	private List<Integer> delIds = new ArrayList<Integer>();

	/**
	 * Most recent delete task; waitingTask checks it so a second delete is not started while one
	 * is still running.
	 */
	private GenericTask mDeleteChatUserHistoryTask;
	//删除消息结果
	private TaskListener mDeleteChatUserHistoryTaskListener = new TaskAdapter() {

		// Sends the task's loading state to the host's progress bar.
		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// Only an OK result gives the user feedback; any other result is silent here.
			if (result == TaskResult.OK) {
				Commond.showInfo(getInstance(), "删除成功");
			}
		}
	};
	@Override
	protected void showLoading(boolean isLoading) {
		// main stays null when the parent is not a MainActivity, so the progress bar is skipped in
		// that case.
		if (main != null) {
			main.progressLoading.setVisibility(isLoading ? View.VISIBLE
					: View.GONE);
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.chat;
	}

	@Override
	protected void initWindow() {
		// getParent() is the hosting activity when this runs as an embedded tab; any other parent
		// leaves main null and the activity finishes.
		if (getParent() instanceof MainActivity) {
			main = (MainActivity) getParent();
		}
		if (main == null) {
			finish();
		}
		// layoutFilter is inherited; the ignore and delete buttons are looked up inside it rather
		// than on the whole window.
		layoutFilter = findViewById(R.id.in_filter_chatlist);
		layoutIgnoreMessge = (LinearLayout) layoutFilter
				.findViewById(R.id.layoutIgnoreMessge);
		layoutDeleteMessge = (LinearLayout) layoutFilter
				.findViewById(R.id.layoutDeleteMessge);
		listBase = (ListView) findViewById(R.id.listBase);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
	}

	@Override
	protected void setListen() {
		// Registers this activity so ChatRoomService can reach onRefreshCall.
		ChatRoomService.BLL.setOnRefresh(this);
		btnTopRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFilter();
			}
		});
		// The complete button leaves delete mode with the same steps as the positive button in
		// showDelDone, so the two blocks must stay in step.
		btnTopRight2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				btnTopRight.setVisibility(View.VISIBLE);
				adapter.setIsShowDelete(false);
				doTaskDeleteChatUserHistory();
				main.isLock = false;
			}
		});
		layoutIgnoreMessge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFilter();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ChatActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定忽略所有消息？");
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ChatRoomService.BLL.ignoreUnread();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		});

		// Enters delete mode: the right button is swapped for the complete button, whose
		// visibility the other handlers test as the delete-mode flag.
		layoutDeleteMessge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main.isLock=true;
				hideFilter();
				btnTopRight.setVisibility(View.GONE);
				btnTopRight2.setVisibility(View.VISIBLE);
				adapter.setIsShowDelete(true);
			}
		});

		listBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap prompts the user to finish deleting instead of opening a
				// chat.
				if (btnTopRight2.getVisibility() == View.VISIBLE) {
					showDelDone();
				}else{
					// Items are ChatUserInfo; the user's id is passed to ChattingActivity as the
					// uid extra.
					ChatUserInfo info= (ChatUserInfo) parent.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.setClass(getInstance(), ChattingActivity.class);
					intent.putExtra("uid", info.getUser().getId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		YTLog.log(TAG, "onPause()~~~~~~~~");
		super.onPause();
		// Pausing while in delete mode prompts the user to finish deleting.
		if(btnTopRight2.getVisibility() == View.VISIBLE){
			showDelDone();
		}
	}

	@Override
	protected void initData() {
		txtTopTitle.setText(R.string.footer_group2);
		txtTopTitle.setVisibility(View.VISIBLE);

		btnTopRight.setText(R.string.edit);
		btnTopRight.setVisibility(View.VISIBLE);
		btnTopRight2.setText(R.string.complete);

		// setEmptyView below makes the ListView show this layout whenever the adapter has no
		// items.
		showNoData(layoutEmpty, "你还没有与任何人聊天");
		adapter = new ChatAdapter(getInstance(), ChatRoomService.cacheData);
		listBase.setAdapter(adapter);
		listBase.setEmptyView(layoutEmpty);
	}

	@Override
	public void onRefreshCall() {
		YTLog.log(TAG, "获取数据onRefresh");
		adapter.refresh();
	}


	@Override
	protected boolean waitingTask() {
		return waitingTask(mDeleteChatUserHistoryTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mDeleteChatUserHistoryTask);
	}

	@Override
	protected void doTask() {

	}

	/**
	 * 删除聊天
	 */
	private void doTaskDeleteChatUserHistory() {
		// Does nothing while a delete task is running or when ChatAdapter.removeIds is empty;
		// otherwise that list goes to the task under the key list.
		if (!waitingTask(mDeleteChatUserHistoryTask)) {
			if(ChatAdapter.removeIds.size()>0){
				String ids=ChatAdapter.removeIds.toString();
				YTLog.log(TAG, "删除消息ID：" + ids);
				TaskParams params = new TaskParams();
				params.put("list", ChatAdapter.removeIds);
				mDeleteChatUserHistoryTask = new DeleteChatUserHistoryTask();
				mDeleteChatUserHistoryTask
						.setListener(mDeleteChatUserHistoryTaskListener);
				mDeleteChatUserHistoryTask.execute(params);
			}


		}
	}

	@Override
	protected String getAction() {
		return "android.intent.action.ChatActivity";
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void doReceive(Intent intent) {
		// Only an IsLock extra of true raises the finish dialog; a missing extra defaults to
		// false.
		boolean isLock = intent.getBooleanExtra("IsLock", false);
		if (isLock) {
			showDelDone();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are forwarded to the hosting activity, which decides how they are handled.
		return getParent().onKeyDown(keyCode, event);
	}

	/**
	 * Dialog with a single button, so the only way out of it is to finish deleting: it restores
	 * the Edit button, turns off delete controls, starts the delete task and clears main.isLock.
	 */
	private void showDelDone() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
		builder.setTitle("提示");
		builder.setMessage("您正在删除聊天用户,请先完成操作");
		builder.setPositiveButton("完成删除",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						btnTopRight2.setVisibility(View.GONE);
						btnTopRight.setVisibility(View.VISIBLE);
						adapter.setIsShowDelete(false);
						doTaskDeleteChatUserHistory();
						main.isLock = false;
					}
				});
		builder.create().show();
	}

}
