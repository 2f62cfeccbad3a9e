/*
 * Searches users by nickname and lists the matches page by page, opening PersonInfoActivity for a
 * tapped user. The submit button resets to page 1 and marks the list for replacement, then doTask
 * sends a UserSearchTask with the typed text and page number; further calls are dropped while a
 * search runs. The listener appends each non-empty page to listInfos and adds a More footer while
 * pages remain. On an empty page it rebuilds the adapter, so the list can show its empty view.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrotia.base.adapter.UserListAdapter;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.Group;
import com.evrotia.base.entity.UserSearchPage;
import com.evrotia.base.task.UserSearchTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class FriendsFindActivity extends XiehouBaseActivity {
	private static final String TAG = FriendsFindActivity.class.getSimpleName();

	private EditText etFindName;
	private Button btnFindSubmit, btnMore;
	private View buttonView;
	private ListView listBase;
	private LinearLayout layoutEmpty;
	private UserListAdapter<UserSearchPage.UserSearch> adapter;

	private ArrayList<BasicNameValuePair> names = new ArrayList<BasicNameValuePair>();

	private GenericTask mUserSearchTask;

	@Override
	protected void showLoading(boolean isShow) {
		if (progressLoading != null) {
			progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected boolean waitingTask() {
		return waitingTask(mUserSearchTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mUserSearchTask);
	}

	@Override
	protected void doTask() {
		// Blank or whitespace-only input only shows a prompt. The text that is sent is not
		// trimmed, so leading and trailing spaces go out as typed.
		if (TextUtils.isEmpty(etFindName.getText().toString().trim())) {
			Commond.showInfo(getInstance(), "请输入好友昵称");
		} else {
			if (waitingTask())
				return;
			TaskParams taskParams = new TaskParams();
			taskParams.put("account", etFindName.getText().toString());// 好友帐号
			taskParams.put("n", iPage);// 页数
			mUserSearchTask = new UserSearchTask();
			mUserSearchTask.setListener(mUserSearchTaskListener);
			mUserSearchTask.execute(taskParams);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.friends_find;
	}

	@Override
	protected void initWindow() {
		etFindName = (EditText) findViewById(R.id.etFindName);
		btnFindSubmit = (Button) findViewById(R.id.btnFindSubmit);
		listBase = (ListView) findViewById(R.id.listBase);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);

		buttonView = getLayoutInflater().inflate(
				R.layout.button, null);
		btnMore = (Button) buttonView
				.findViewById(R.id.btnMore);
	}

	@Override
	protected void setListen() {

		btnFindSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both flags are reset before doTask because doTask reads iPage, and only when
				// doTask will send the search, so a reply already on its way keeps its place. The
				// keyboard is hidden even when the search was not sent.
				if (!waitingTask() && !TextUtils.isEmpty(etFindName.getText().toString().trim())) {
					isRefreshList = true;
					// a new search starts again from the first page
					iPage = 1;
				}
				doTask();
				Commond.hideSoftInput(getInstance());
			}
		});

		listBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserSearchPage.UserSearch userSearch = (UserSearchPage.UserSearch) parent
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				// The selected user's id goes to PersonInfoActivity under "uid" as an int.
				bundle.putInt("uid", userSearch.getId());
				
				Intent intent = new Intent();
				intent.setClass(getInstance(), PersonInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		btnTopBack.setVisibility(View.VISIBLE);
		txtTopTitle.setVisibility(View.VISIBLE);
		txtTopTitle.setText(R.string.header_find_friend);

		// Only passes layoutEmpty and its message to showNoData; nothing is searched until the
		// user submits.
		showNoData(layoutEmpty, "没有你找的人");
	}

	@Override
	protected String getAction() {
		return "android.intent.action.FriendsFindActivity";
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	/**
	 * Page number sent as "n". Submit resets it to 1, and each non-empty result replaces it with
	 * the next page id.
	 */
	private int iPage = 1;

	// true:重新搜索后刷新列表,需要清除原来的列表
	private boolean isRefreshList = false;
	/**
	 * Rows of every page loaded for the current search. The adapter is built over this Group, so
	 * adapter.refresh shows rows appended here.
	 */
	private Group<UserSearchPage.UserSearch> listInfos = new Group<UserSearchPage.UserSearch>();
	private TaskListener mUserSearchTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK) {
				// Unlike the friends screen, the old rows are cleared on any OK result. So a new
				// search with no match empties the list before setListData shows the empty view.
				if (isRefreshList) {
					listInfos.clear();
					isRefreshList = false;
				}
				if (task.getDataInfo() instanceof UserSearchPage) {
					UserSearchPage userSearchPage = (UserSearchPage) task
							.getDataInfo();
					if (userSearchPage != null
							&& userSearchPage.getListInfos().size() > 0) {
						listInfos.addAll(userSearchPage.getListInfos());
						// If the next page id is 1, a new adapter is attached; higher ids only
						// refresh the existing one.
						iPage = userSearchPage.getNextPageId();
						if (iPage <= 1) {
							setListData();
						} else {
							adapter.refresh();
						}
						// Called on every non-empty page. The footer is added back below only
						// while iPage is less than getLeftRows(), for example 2 against 4.
						listBase.removeFooterView(buttonView);
						if (iPage < userSearchPage.getLeftRows()) {
							listBase.addFooterView(buttonView);
							btnMore.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									iPage++;
									doTask();
								}
							});
						}
					} else {
						// An empty page also rebuilds the adapter and leaves iPage unchanged. When
						// listInfos holds no rows, the list shows layoutEmpty instead.
						setListData();
					}
				}
			}
		}
	};

	@Override
	protected void doReceive(Intent intent) {
	}

	/**
	 * Builds a fresh adapter over listInfos and links layoutEmpty as the list's empty view, which
	 * the list shows whenever the adapter has no rows.
	 */
	private void setListData() {
		adapter = new UserListAdapter<UserSearchPage.UserSearch>(getInstance(),
				listInfos);
		listBase.setAdapter(adapter);
		listBase.setEmptyView(layoutEmpty);
	}
}
