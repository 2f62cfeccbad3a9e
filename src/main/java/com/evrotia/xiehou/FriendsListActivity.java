/*
 * Shows a paged list of friends, loaded with FriendTask, inside a FriendsActivity tab whose parent
 * is MainActivity; it has pull-to-refresh and a "more" footer. initData reads type and sort from
 * the intent, sets the empty-state text and calls doTask, which sends sort, type and page n. The
 * listener appends each successful page to listInfos, takes iPage from the reply, and either
 * builds the adapter or refreshes it in place. doRetrieve and doReceive both reset iPage to 1 and
 * set isRefreshList, so the next successful reply replaces the old rows instead of adding to them.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evrotia.base.adapter.FriendListAdapter;
import com.evrotia.base.entity.FriendsPage;
import com.evrotia.base.entity.Group;
import com.evrotia.base.task.FriendTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.widget.MyListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class FriendsListActivity extends XiehouBaseActivity {
	private static final String TAG = FriendsListActivity.class.getSimpleName();

	private int iSort = 0;
	private int iType = 0;
	/**
	 * Page number sent as "n": starts at 1, is replaced by the next page id of each reply, and
	 * goes up by one on a "more" click.
	 */
	private int iPage = 1;

	private MyListView listBase;

	/**
	 * Footer holding btnMore; it is inflated once and removed and re-added by the listener as
	 * replies arrive.
	 */
	private View buttonView;

	private Button btnMore;

	@Override
	protected void showLoading(boolean isShow) {
		// The progress bar belongs to MainActivity, so loading shows only when the grandparent is
		// MainActivity and main was set in initWindow.
		if (getParent().getParent() instanceof MainActivity) {
			if (main != null) {
				main.progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
		}
	}

	private ArrayList<BasicNameValuePair> names = new ArrayList<BasicNameValuePair>();
	private Group<FriendsPage.Friends> listInfos = new Group<FriendsPage.Friends>();
	private FriendListAdapter adapter;

	private GenericTask mFriendTask;

	/**
	 * Set by doRetrieve and doReceive; the next OK reply clears listInfos and resets it, so a
	 * failed refresh keeps the old rows.
	 */
	private boolean isRefreshList = false;

	private LinearLayout layoutEmpty;

	private MainActivity main;

	@Override
	protected boolean waitingTask() {
		return waitingTask(mFriendTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mFriendTask);
	}

	@Override
	protected void doTask() {
		// Only one FriendTask is awaited at a time. A call made while one is waiting is dropped,
		// and so is the page it asked for.
		if (!waitingTask(mFriendTask)) {
			TaskParams mParams = new TaskParams();
			mParams.put("sort", iSort);
			mParams.put("type", iType);
			mParams.put("n", iPage);

			mFriendTask = new FriendTask();
			mFriendTask.setListener(mFriendTaskListener);
			mFriendTask.execute(mParams);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_list_pulllayout_view;
	}

	@Override
	protected void initWindow() {
		// main is set only when this runs as a FriendsActivity tab; in any other host it stays
		// null and the activity finishes.
		if (getParent() instanceof FriendsActivity) {
			main = (MainActivity) getParent().getParent();
		}

		if (main == null) {
			finish();
		}

		listBase = (MyListView) findViewById(R.id.pullListBase);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);

		// 刷新管理
		buttonView = getLayoutInflater().inflate(R.layout.button, null);
		btnMore = (Button) buttonView.findViewById(R.id.btnMore);
	}

	@Override
	protected void setListen() {

		// 刷新事件
		listBase.setOnRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// doRetrieve starts nothing while a task is running; the running task's reply or
				// cancel then ends the refresh indicator.
				doRetrieve();
			}
		});

		listBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendsPage.Friends info = (FriendsPage.Friends) parent.getItemAtPosition(position);

				Intent intent = new Intent();
				// The tapped friend's id goes to PersonInfoActivity as "uid".
				intent.putExtra("uid", info.getId());
				intent.setClass(getInstance(), PersonInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		iType = getIntent().getIntExtra("type", 0);
		iSort = getIntent().getIntExtra("sort", 0);

		// Types 0 and 1 get different empty texts; any other type sets none.
		switch (iType) {
			case 0:
				showNoData(layoutEmpty, "你还没有关注任何人");
				break;
			case 1:
				showNoData(layoutEmpty, "你还没有粉丝");
				break;
		}

		doTask();
	}

	private TaskListener mFriendTaskListener = new TaskAdapter() {

		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		};

		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		@Override
		public void onCancelled(GenericTask task) {
			// A cancelled load still has to end the pull-to-refresh indicator, or it would keep
			// spinning.
			listBase.onRefreshComplete();

			super.onCancelled(task);
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			listBase.onRefreshComplete();

			if (result == TaskResult.OK) {
				if (isRefreshList) {
					listInfos.clear();
					isRefreshList = false;
				}

				if (task.getDataInfo() instanceof FriendsPage) {
					FriendsPage friendsPage = (FriendsPage) task.getDataInfo();
					// A reply with no rows still calls setListData, so after a refresh that
					// returns nothing the empty view is shown over the cleared list.
					if (friendsPage != null && friendsPage.getListInfos().size() > 0) {
						listInfos.addAll(friendsPage.getListInfos());

						iPage = friendsPage.getNextPageId();

						// A next page id of 1 or less builds a new adapter over listInfos; a
						// larger id refreshes the adapter made by an earlier reply.
						if (iPage <= 1) {
							setListData();
						} else {
							adapter.refresh();
						}

						if (listBase.getFooterViewsCount() > 0) {
							listBase.removeFooterView(buttonView);
						}

						// The footer is shown only while iPage is below the reply's left rows:
						// iPage 2 with 5 left shows "more"; iPage 5 with 5 left hides it.
						if (iPage < friendsPage.getLeftRows() && listBase.getFooterViewsCount() <= 0) {
							listBase.addFooterView(buttonView);

							btnMore.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									iPage += 1;
									doTask();
								}
							});
						}
					} else {
						setListData();
					}
				}
			}
		}
	};

	public void doRetrieve() {
		// This checks for RUNNING status, while doTask checks waitingTask, so the two gates can
		// differ.
		if (mFriendTask == null || mFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
			isRefreshList = true;
			iPage = 1;

			doTask();
		}
	}

	@Override
	protected String getAction() {
		// The action ends with the type, so each list type has its own action string, e.g. type 1
		// gives "android.intent.action.FriendsListActivity_1".
		return "android.intent.action.FriendsListActivity_" + iType;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void doReceive(Intent intent) {
		// A new sort restarts at page 1, and the old rows are cleared when the reply arrives. A
		// request still running for the old sort is let go unheard, so the new one is sent and
		// only its reply is shown (cancelling it would abort the new request too).
		iSort = intent.getIntExtra("sort", 0);

		isRefreshList = true;
		iPage = 1;

		if (mFriendTask != null) {
			mFriendTask.setListener(null);
			mFriendTask = null;
		}
		doTask();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the parent tab host, not to this activity.
		return getParent().onKeyDown(keyCode, event);
	}

	private void setListData() {
		// The adapter wraps the shared listInfos group, so later addAll plus refresh show new rows
		// without a rebuild.
		adapter = new FriendListAdapter(getInstance(), listInfos);

		listBase.setAdapter(adapter);
		listBase.setEmptyView(layoutEmpty);
	}
}
