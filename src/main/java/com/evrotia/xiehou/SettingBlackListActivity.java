/*
 * Paged blacklist viewer. initData shows the empty-state text and starts a BlackListGetTask for
 * page iPage. Each successful result is appended to listInfos; a first page creates the adapter,
 * and later pages refresh it. A "more" footer is added while pages remain, and clicking it
 * advances iPage and fetches again. Only one fetch runs at a time.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evrotia.base.adapter.BlackListAdapter;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.BlackListPage;
import com.evrotia.base.entity.Group;
import com.evrotia.base.task.BlackListGetTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;

public class SettingBlackListActivity extends XiehouBaseActivity {
	private static final String TAG = SettingBlackListActivity.class.getSimpleName();
	private ProgressBar progressLoading;
	/**
	 * All loaded pages together; the adapter shows this same group, so appending then refreshing
	 * shows the new rows.
	 */
	private Group<BlackListPage.BlackList> listInfos = new Group<BlackListPage.BlackList>();
	private ListView listBase;
	private BlackListAdapter adapter;
	private LinearLayout layoutEmpty;
	private Button btnMore;
	/**
	 * Footer holding the "more" button, inflated once and removed and re-added after each page.
	 */
	private View buttonView;

	/**
	 * Page number sent as "n", replaced by the server's next page id after each load.
	 */
	private int iPage = 1;

	private GenericTask mBlackListGetTask;

	@Override
	protected void showLoading(boolean isShow) {
		progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_blacklist;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void initWindow() {
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);
		listBase = (ListView) findViewById(R.id.listBase);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);

		buttonView = getLayoutInflater().inflate(R.layout.button, null);
		btnMore = (Button) buttonView.findViewById(R.id.btnMore);
	}

	@Override
	protected void setListen() {
	}

	@Override
	protected void initData() {
		btnTopBack.setVisibility(View.VISIBLE);
		txtTopTitle.setText(R.string.setting_blackListManageTitle);
		txtTopTitle.setVisibility(View.VISIBLE);
		showNoData(layoutEmpty, "没有黑名单用户");
		doTask();
	}

	@Override
	protected String getAction() {
		return null;
	}

	@Override
	protected boolean waitingTask() {
		return waitingTask(mBlackListGetTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mBlackListGetTask);
	}

	@Override
	protected void doTask() {
		// A click while a fetch is running is ignored, so the same page is not requested twice at
		// once.
		if (!waitingTask(mBlackListGetTask)) {
			TaskParams taskParams = new TaskParams();
			taskParams.put("n", iPage);
			mBlackListGetTask = new BlackListGetTask();
			mBlackListGetTask.setListener(mBlackListGetTaskListener);
			mBlackListGetTask.execute(taskParams);
		}
	}

	@Override
	protected void doReceive(Intent intent) {

	}

	private TaskListener mBlackListGetTaskListener = new TaskAdapter() {
		@Override
		public void onFailed(GenericTask task) {
			super.onFailed(task);
			Commond.showInfo(getInstance(), "操作失败");
		}

		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if (result == TaskResult.OK && task.getDataInfo() instanceof BlackListPage) {
				BlackListPage blackListPage = (BlackListPage) task.getDataInfo();
				if (blackListPage == null) {
					setListData();
				} else {
					listInfos.addAll(blackListPage.getListInfos());
					// A next page id of 1 or less rebuilds the adapter; a larger one only
					// refreshes the existing one.
					iPage = blackListPage.getNextPageId();
					if (iPage <= 1)
						setListData();
					else
						adapter.refresh();
					// Removed first so that the footer never appears twice.
					listBase.removeFooterView(buttonView);
					// For example, iPage 2 and 5 rows left show the footer; the click listener is
					// replaced on each page.
					if (iPage < blackListPage.getLeftRows()) {
						listBase.addFooterView(buttonView);
						btnMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								iPage++;
								doTask();
							}
						});
					}
				}
			}
		}
	};

	/**
	 * The empty view appears when listInfos has no rows.
	 */
	private void setListData() {
		adapter = new BlackListAdapter(getInstance(), listInfos);
		listBase.setAdapter(adapter);
		listBase.setEmptyView(layoutEmpty);
	}
}
