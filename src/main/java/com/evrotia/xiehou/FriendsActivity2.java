/*
 * Shows two paged friend lists inside a host MainActivity, one per page of a two-page ViewPager,
 * and loads them page by page with FriendTask. The friends radio group and the pager are kept in
 * step. Selecting a page calls doTask, which reads the checked radio button to pick the list type,
 * that tab's page number and the matching listener. Both tabs share the one field mFriendTask, so
 * only one load runs at a time across them. Each listener appends a non-empty result to its tab's
 * Group, and a sort change sets isRefreshList so that the next non-empty result replaces the list
 * instead.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evrotia.base.adapter.FriendListAdapter;
import com.evrotia.base.adapter.FriendPageAdapter;
import com.evrotia.base.entity.FriendsPage;
import com.evrotia.base.entity.Group;
import com.evrotia.base.task.FriendTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FriendsActivity2 extends XiehouBaseActivity {
	private static final String TAG = FriendsActivity2.class.getSimpleName();
	/**
	 * The hosting activity, set in initWindow only when getParent() is a MainActivity. Its
	 * progress bar serves as this screen's loading indicator, and showLoading does nothing while
	 * this field is null.
	 */
	private MainActivity main;

	private Button btnOk, btnMore, btnMore2;
	private View buttonView, buttonView2;
	private RadioGroup rdFriendsGroup;
	private RadioButton rdFriends1, rdFriends2;
	private RadioGroup rdGroupSort;
	private RadioButton rdSortAdd, rdSortDistance, rdSortLogin;
	private PullToRefreshListView listBase1, listBase2;
	private FriendListAdapter adapter1, adapter2;
	private int iSort = 0; // 0:按添加时间;1:按距离;2:按登陆时间
	private int iType = 0; // 0:我的好友;1:互相关注的好友,默认为0
	/**
	 * Page number sent as "n" for each tab. It starts at 1, is reset to 1 by a sort change, and is
	 * replaced by the result's next page id after each non-empty load.
	 */
	private int iPage1 = 1, iPage2 = 1;

	private ViewPager pagerView;
	private List<View> mListViews = new ArrayList<View>();

	/**
	 * The one request in flight for either tab. doTask overwrites it on each send, and waitingTask
	 * and cancelTask act on it.
	 */
	private GenericTask mFriendTask;

	@Override
	protected void showLoading(boolean isShow) {
		if (main != null) {
			main.progressLoading.setVisibility(isShow ? View.VISIBLE
					: View.GONE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.friend2;
	}

	@Override
	protected Activity getActivity() {
		return FriendsActivity2.this;
	}

	@Override
	protected void initWindow() {
		if (getParent() instanceof MainActivity) {
			main = (MainActivity) getParent();
		}
		// finish() does not return from this method, so the view lookups below still run;
		// showLoading's null check covers the missing host.
		if (main == null) {
			finish();
		}
		rdFriendsGroup = (RadioGroup) findViewById(R.id.rdFriendsGroup);
		rdFriends1 = (RadioButton) findViewById(R.id.rdFriends1);
		rdFriends2 = (RadioButton) findViewById(R.id.rdFriends2);

		rdGroupSort = (RadioGroup) findViewById(R.id.rdGroupSort);
		layoutFilter = findViewById(R.id.in_filter_friends);
		rdSortAdd = (RadioButton) layoutFilter.findViewById(R.id.rdSortAdd);
		rdSortDistance = (RadioButton) layoutFilter
				.findViewById(R.id.rdSortDistance);
		rdSortLogin = (RadioButton) layoutFilter.findViewById(R.id.rdSortLogin);
		btnOk = (Button) findViewById(R.id.btnOk);

		pagerView = (ViewPager) findViewById(R.id.pagerView);
		// Both lists are inflated here rather than found in the layout, because initData hands
		// them to FriendPageAdapter as the pager's two pages.
		listBase1 = (PullToRefreshListView) getLayoutInflater().inflate(
				R.layout.base_list_pull, null);
		listBase2 = (PullToRefreshListView) getLayoutInflater().inflate(
				R.layout.base_list_pull, null);

		// Each list has its own footer view, as a view can have only one parent. A button's click
		// listener is replaced on every load of its tab.
		buttonView = getLayoutInflater().inflate(
				R.layout.button, null);
		btnMore = (Button) buttonView
				.findViewById(R.id.btnMore);
		buttonView2 = getLayoutInflater().inflate(
				R.layout.button, null);
		btnMore2 = (Button) buttonView2
				.findViewById(R.id.btnMore);

	}

	@Override
	protected void setListen() {
		btnTopLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFilter();
			}
		});

		btnTopRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getInstance(), FriendsFindActivity.class);
				startActivity(intent);
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideFilter();
				// Makes the next non-empty result replace the current list instead of appending to
				// it, from page one in the new order. A load still running for the old order is let
				// go unheard, so the new one is sent and only its reply is shown (cancelling it
				// would abort the new request too).
				isRefreshList = true;
				iPage1 = iPage2 = 1;
				if (mFriendTask != null) {
					mFriendTask.setListener(null);
					mFriendTask = null;
				}
				doTask();
			}
		});

		rdFriendsGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rdFriends1:
							iType = 0;
							break;
						case R.id.rdFriends2:
							iType = 1;
							break;

						default:
							break;
						}
						// When this moves the pager to another page, onPageSelected fires and
						// loads that tab.
						pagerView.setCurrentItem(iType);
					}
				});

		rdGroupSort
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only records the new order; nothing is fetched until btnOk is tapped.
						switch (checkedId) {
						case R.id.rdSortAdd:
							iSort = 0;
							break;
						case R.id.rdSortDistance:
							iSort = 1;
							break;
						case R.id.rdSortLogin:
							iSort = 2;
							break;

						default:
							break;
						}
					}
				});

		pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The radio button is checked before doTask because doTask chooses the request
				// from getCheckedRadioButtonId. Without this step, a swipe would fetch the list of
				// the tab just left.
				switch (position) {
				case 0:
					rdFriendsGroup.check(R.id.rdFriends1);
					break;
				case 1:
					rdFriendsGroup.check(R.id.rdFriends2);
					break;

				default:
					break;
				}
				doTask();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		listBase1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items come from the adapter as FriendsPage.Friends, and the id is passed as the
				// "uid" extra.
				FriendsPage.Friends info = (FriendsPage.Friends) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("uid", info.getId());
				intent.setClass(getInstance(), PersonInfoActivity.class);
				startActivity(intent);
			}
		});
		// Both lists open the same detail screen, so list 2 reuses list 1's listener.
		listBase2.setOnItemClickListener(listBase1.getOnItemClickListener());
	}

	@Override
	protected void initData() {
		txtTopTitle.setText(R.string.footer_group3);
		txtTopTitle.setVisibility(View.VISIBLE);

		btnTopLeft.setText(R.string.header_sort);
		btnTopLeft.setVisibility(View.VISIBLE);
		btnTopRightImage.setImageResource(R.drawable.header_friends_add);
		btnTopRightImage.setVisibility(View.VISIBLE);
		// The add order sets the page positions, which must match iType and the switch in
		// onPageSelected: position 0 is type 0 and position 1 is type 1.
		mListViews.add(listBase1);
		mListViews.add(listBase2);
		pagerView.setAdapter(new FriendPageAdapter(mListViews));
		pagerView.setCurrentItem(0);

		// The initial load. doTask picks the tab from whichever radio button the layout leaves
		// checked, and sends nothing if none is.
		doTask();
	}

	@Override
	protected String getAction() {
		return "android.intent.action.FriendsActivity";
	}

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
		// Only one request is awaited at a time. A call made during a load, such as tapping More,
		// is dropped rather than queued.
		if (waitingTask())
			return;
		// The checked button, not iType, decides the tab. With no button checked nothing is sent,
		// and mFriendTask stays as it was.
		switch (rdFriendsGroup.getCheckedRadioButtonId()) {
		case R.id.rdFriends1:
			TaskParams taskParams1 = new TaskParams();
			taskParams1.put("sort", iSort);// 排序
			taskParams1.put("type", 0);// 种类
			taskParams1.put("n", iPage1);
			// A new task is made for each request. The listener is set before execute so that the
			// pre-execute callback reaches the right list.
			mFriendTask = new FriendTask();
			mFriendTask.setListener(mFriendTaskListener1);
			mFriendTask.execute(taskParams1);
			break;
		case R.id.rdFriends2:
			TaskParams taskParams2 = new TaskParams();
			taskParams2.put("sort", iSort);// 排序
			taskParams2.put("type", 1);// 种类
			taskParams2.put("n", iPage2);
			mFriendTask = new FriendTask();
			mFriendTask.setListener(mFriendTaskListener2);
			mFriendTask.execute(taskParams2);
			break;

		default:
			break;
		}
	}

	// true:排序条件改变后刷新列表,需要清除原来的列表
	private boolean isRefreshList = false;
	/**
	 * Rows gathered for each tab across pages. The adapters are built over these same Groups, so
	 * appending to them and calling refresh updates the lists.
	 */
	private Group<FriendsPage.Friends> listInfos1 = new Group<FriendsPage.Friends>();
	private Group<FriendsPage.Friends> listInfos2 = new Group<FriendsPage.Friends>();

	/**
	 * Callbacks for tab-1 loads. They touch only listBase1, listInfos1, adapter1 and iPage1, apart
	 * from the shared isRefreshList, which is cleared by whichever tab first gets a non-empty
	 * result.
	 */
	private TaskListener mFriendTaskListener1 = new TaskAdapter() {
		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// Puts the list into its refreshing state before the request; onCancelled and
			// onPostExecute both end it.
			listBase1.prepareForRefresh();
			super.onPreExecute(task);
		}

		@Override
		public void onCancelled(GenericTask task) {
			listBase1.onRefreshComplete();
			super.onCancelled(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// Stamped on every completion, failed ones included, on the 24-hour clock.
			listBase1.onRefreshComplete("最后更新时间："
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(Calendar.getInstance().getTime()));
			// A failed or empty result leaves the list, page number, footer and isRefreshList
			// untouched. So after a sort change that returns no rows, the old rows stay until a
			// later non-empty load clears them.
			if (result == TaskResult.OK) {
				if (task.getDataInfo() instanceof FriendsPage) {
					FriendsPage friendsPage = (FriendsPage) task.getDataInfo();
					if (friendsPage != null
							&& friendsPage.getListInfos().size() > 0) {
						// True there is refresh the pull to list
						if (isRefreshList) {
							listInfos1.clear();
							isRefreshList = false;
						}
						listInfos1.addAll(friendsPage.getListInfos());
						// If the next page id is 1, the branch below builds adapter1 over
						// listInfos1 and attaches it; for 2 or higher, the existing adapter1 is
						// refreshed.
						iPage1 = friendsPage.getNextPageId();
						if (iPage1 <= 1) {
							adapter1 = new FriendListAdapter(getInstance(),
									listInfos1);
							listBase1.setAdapter(adapter1);
						} else {
							adapter1.refresh();
						}
						// The footer is removed before the check below, so it is never added twice
						// and it disappears once no pages are left.
						if (listBase1.getFooterViewsCount() > 0) {
							listBase1.removeFooterView(buttonView);
						}
						// Add the button if there are more pages to load.
						if (iPage1 < friendsPage.getLeftRows()) {
							listBase1.addFooterView(buttonView);
							btnMore.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Raises this tab's stored page by one and loads it, appending
									// the result to the list.
									iPage1++;
									doTask();
								}
							});
						}
					}
				}
			}
		}
	};
	/**
	 * Same flow as mFriendTaskListener1 for the second tab, using listBase2, listInfos2, adapter2,
	 * buttonView2 and iPage2.
	 */
	private TaskListener mFriendTaskListener2 = new TaskAdapter() {
		@Override
		public void loading(boolean isShow) {
			showLoading(isShow);
		}

		@Override
		public void onPreExecute(GenericTask task) {
			listBase2.prepareForRefresh();
			super.onPreExecute(task);
		}

		@Override
		public void onCancelled(GenericTask task) {
			listBase2.onRefreshComplete();
			super.onCancelled(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			listBase2.onRefreshComplete("最后更新时间："
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(Calendar.getInstance().getTime()));
			if (result == TaskResult.OK) {
				if (task.getDataInfo() instanceof FriendsPage) {
					FriendsPage friendsPage = (FriendsPage) task.getDataInfo();
					if (friendsPage != null
							&& friendsPage.getListInfos().size() > 0) {
						// True there is refresh the pull to list
						if (isRefreshList) {
							listInfos2.clear();
							isRefreshList = false;
						}
						listInfos2.addAll(friendsPage.getListInfos());
						iPage2 = friendsPage.getNextPageId();
						if (iPage2 <= 1) {
							adapter2 = new FriendListAdapter(getInstance(),
									listInfos2);
							listBase2.setAdapter(adapter2);
						} else {
							adapter2.refresh();
						}
						if (listBase2.getFooterViewsCount() > 0) {
							listBase2.removeFooterView(buttonView2);
						}
						// Add the button if there are more pages to load.
						if (iPage2 < friendsPage.getLeftRows()) {
							listBase2.addFooterView(buttonView2);
							btnMore2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									iPage2++;
									doTask();
								}
							});
						}
					}
				}
			}
		}
	};

	/**
	 * No incoming intent changes this screen.
	 */
	@Override
	protected void doReceive(Intent intent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the host activity, and its answer is returned, so the host decides how
		// keys such as back are handled.
		return getParent().onKeyDown(keyCode, event);
	}
}
