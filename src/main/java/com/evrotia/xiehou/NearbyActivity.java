/*
 * Shows a list of nearby people inside a MainActivity host, filtered by sex and time radio
 * buttons, and loads it page by page through NearbyTask. The radio listener stores the choice in
 * iSex and iTime. The OK button, pull-to-refresh and initData all call doTask, which builds
 * TaskParams from the current location and filters and runs one task kept in mNearbyTask.
 * mNearbyTaskListener receives each result: it clears the list when isRefreshList is set, appends
 * the page, and shows a "more" footer while rows remain. The footer button reuses the same
 * listener and task field, passing the last id of the previous page.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.evrotia.base.adapter.NearbyListAdapter;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.Group;
import com.evrotia.base.entity.NearbyPage;
import com.evrotia.base.task.NearbyTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.widget.MyListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class NearbyActivity extends XiehouBaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = NearbyActivity.class.getSimpleName();

	private MyListView listBase;
	private LinearLayout layoutEmpty;

	private RadioButton rdSex1, rdSex2, rdSex3;
	private RadioButton rdTime1, rdTime2, rdTime3, rdTime4;
	private Button btnOk;
	private Button btnMore;
	private View buttonView;

	private NearbyListAdapter adapter;

	/**
	 * Sex code sent as "sex": rdSex1 gives 2, rdSex2 gives 0 and rdSex3 gives 1, so the default 2
	 * matches rdSex1; iTime's default 4 likewise matches rdTime4.
	 */
	private int iSex = 2;
	private int iTime = 4;
	/**
	 * Rows requested per call, sent as "count".
	 */
	private int iSize = 10;
	/**
	 * Only the more button increments this. At 1 a result builds a new adapter; above 1 it
	 * refreshes the existing one over the same listInfos.
	 */
	private int iPage = 1;
	@SuppressWarnings("unused")
	private int iLeftRows;

	/**
	 * Set before a reload so the next OK result clears listInfos before appending; reset once
	 * used, and left set if the result is not OK.
	 */
	private boolean isRefreshList = false;

	private ArrayList<BasicNameValuePair> namesParams = new ArrayList<BasicNameValuePair>();

	/**
	 * Backing list shared with the adapter; each OK page is appended to it in place.
	 */
	private Group<NearbyPage.Nearby> listInfos = new Group<NearbyPage.Nearby>();

	private GenericTask mNearbyTask;

	/**
	 * Host activity whose progressLoading bar shows task progress and which receives forwarded key
	 * events.
	 */
	private MainActivity main;
	
	@Override
	protected void showLoading(boolean isShow) {
		if (main != null)
			main.progressLoading.setVisibility((isShow) ? View.VISIBLE
					: View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.nearby;
	}

	@Override
	protected void initWindow() {
		if (getParent() instanceof MainActivity) {
			main = (MainActivity) getParent();
		}
		// finish() only schedules closing, so the view lookups below still run.
		if (main == null)
			finish();
		listBase = (MyListView) findViewById(R.id.pullListBase);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
		
		layoutFilter = findViewById(R.id.in_filter_nearby);
		rdSex1 = (RadioButton) layoutFilter.findViewById(R.id.rdSex1);
		rdSex2 = (RadioButton) layoutFilter.findViewById(R.id.rdSex2);
		rdSex3 = (RadioButton) layoutFilter.findViewById(R.id.rdSex3);
		rdTime1 = (RadioButton) layoutFilter.findViewById(R.id.rdTime1);
		rdTime2 = (RadioButton) layoutFilter.findViewById(R.id.rdTime2);
		rdTime3 = (RadioButton) layoutFilter.findViewById(R.id.rdTime3);
		rdTime4 = (RadioButton) layoutFilter.findViewById(R.id.rdTime4);
		btnOk = (Button) layoutFilter.findViewById(R.id.btnOk);
		
		// Inflated once and kept so removeFooterView can find the same instance that addFooterView
		// added.
		buttonView = getLayoutInflater().inflate(R.layout.button, null);
		btnMore = (Button) buttonView.findViewById(R.id.btnMore);
	}

	@Override
	protected void setListen() {
		rdSex1.setOnCheckedChangeListener(this);
		rdSex2.setOnCheckedChangeListener(this);
		rdSex3.setOnCheckedChangeListener(this);
		rdTime1.setOnCheckedChangeListener(this);
		rdTime2.setOnCheckedChangeListener(this);
		rdTime3.setOnCheckedChangeListener(this);
		rdTime4.setOnCheckedChangeListener(this);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFilter();
				isRefreshList = true;
				doTask();
			}
		});
		btnTopLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFilter();
			}
		});
		listBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NearbyPage.Nearby info = (NearbyPage.Nearby) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();

				intent.putExtra("uid", info.getId());
				intent.setClass(getInstance(), PersonInfoActivity.class);

				// 打开具体联系人资料
				startActivity(intent);
			}
		});
		listBase
				.setOnRefreshListener(new MyListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						doRetrieve();
					}
				});
	}

	@Override
	protected void initData() {
		txtTopTitle.setText(R.string.footer_group1);
		txtTopTitle.setVisibility(View.VISIBLE);
		btnTopLeft.setText(R.string.header_select);
		btnTopLeft.setVisibility(View.VISIBLE);
		doTask();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so each group's value follows its newly selected button.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rdSex1:
				iSex = 2;
				break;
			case R.id.rdSex2:
				iSex = 0;
				break;
			case R.id.rdSex3:
				iSex = 1;
				break;
			case R.id.rdTime1:
				iTime = 1;
				break;
			case R.id.rdTime2:
				iTime = 2;
				break;
			case R.id.rdTime3:
				iTime = 3;
				break;
			case R.id.rdTime4:
				iTime = 4;
				break;
			}
		}
	}

	/** 重新加载 */
	public void doRetrieve() {
		// A pull while a task runs is dropped; otherwise the list is marked for clearing and
		// reloaded with the current filters.
		if (mNearbyTask == null
				|| mNearbyTask.getStatus() != AsyncTask.Status.RUNNING) {
			isRefreshList = true;
			doTask();
		}
	}

	@Override
	protected boolean waitingTask() {
		return waitingTask(mNearbyTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mNearbyTask);
	}

	@Override
	protected void doTask() {
		// No new task starts while the tracked one is still pending, so at most one of these
		// requests is started at a time.
		if (!waitingTask(mNearbyTask)) {
			TaskParams params = new TaskParams();
			params.put("lat", RuntimeService.getInstance().getLat());
			params.put("lng", RuntimeService.getInstance().getLng());
			params.put("count", iSize);
			params.put("sex", iSex);
			params.put("type", iTime);
			params.put("s", false);

			mNearbyTask = new NearbyTask();
			mNearbyTask.setListener(mNearbyTaskListener);
			mNearbyTask.execute(params);
		}
	}

	@Override
	protected String getAction() {
		return "android.intent.action.NearbyActivity";
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void doReceive(Intent intent) {
	}

	private void setListData() {
		adapter = new NearbyListAdapter(getInstance(), listInfos);
		listBase.setAdapter(adapter);
		listBase.setEmptyView(layoutEmpty);
	}

	private TaskListener mNearbyTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}
		@Override
		public void onCancelled(GenericTask task) {
			listBase.onRefreshComplete();
			super.onCancelled(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			listBase.onRefreshComplete();
			// Any result other than OK leaves the list, footer and isRefreshList as they were.
			if (result == TaskResult.OK){
				if (isRefreshList) {
					listInfos.clear();
					isRefreshList = false;
				}
				if (task.getDataInfo() instanceof NearbyPage) {
					NearbyPage page = (NearbyPage) task.getDataInfo();
					// An empty or missing page goes to the else branch, which rebinds the adapter
					// so layoutEmpty shows when listInfos is empty.
					if (page != null && page.getListInfos().size() > 0) {
						// Id of this page's last row, captured as final for the footer click
						// below; it becomes the next request's lastId.
						final String lastId = String.valueOf(page
								.getListInfos().getLast().getId());
						listInfos.addAll(page.getListInfos());
						if (iPage <= 1) {
							setListData();
						} else {
							adapter.refresh();
						}

						// The footer is removed on every OK page and re-added only while rows
						// remain, so it never appears twice.
						if (listBase.getFooterViewsCount() > 0)
							listBase.removeFooterView(buttonView);

						// Example: with 20 rows shown and getLeftRows() at 25, the footer is
						// added; at 30 shown rows it stays off.
						if (listInfos.size() < page.getLeftRows()) {
							if (listBase.getFooterViewsCount() <= 0) {
								listBase.addFooterView(buttonView);
								btnMore
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Tracked as mNearbyTask and ignored while a load runs, as
												// refresh and cancel expect.
												if (waitingTask(mNearbyTask))
													return;
												iPage++;
												// A next page is never a refresh, even after a refresh failed.
												isRefreshList = false;
												TaskParams params = new TaskParams();
												params.put(
														"lat",
														RuntimeService
																.getInstance()
																.getLat());
												params.put(
														"lng",
														RuntimeService
																.getInstance()
																.getLng());
												params.put("count", iSize);
												params.put("sex", iSex);
												params.put("type", iTime);
												params.put("lastId", lastId);
												GenericTask taskNextPage = new NearbyTask();
												taskNextPage
														.setListener(mNearbyTaskListener);
												mNearbyTask = taskNextPage;
												taskNextPage.execute(params);
											}
										});
							}
						}
					} else {
						setListData();
					}
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go to the host activity.
		return getParent().onKeyDown(keyCode, event);
	}
}
