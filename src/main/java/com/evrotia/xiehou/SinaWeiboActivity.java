/*
 * Shows a Sina Weibo user's profile and recent posts. The profile fills a header view above a
 * ListView, and the posts fill the list through WeiboAdapter. initData needs an access token on
 * the shared XiehouApplication.mWeibo: without one it opens the authorization dialog, whose
 * AuthDialogListener saves and installs the token; with one it starts both fetches at once.
 * WeiboUserShowTask and WeiboUserTimelineTask each take that token and the sinaid extra, and their
 * listeners write the results into the views. A TokenTask path can also install a token read from
 * a JSON reply and then start the same two fetches.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.adapter.WeiboAdapter;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.app.SimpleImageLoader;
import com.evrotia.base.entity.WeiboUserShow;
import com.evrotia.base.entity.WeiboUserTimeline;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.task.TokenTask;
import com.evrotia.base.task.WeiboUserShowTask;
import com.evrotia.base.task.WeiboUserTimelineTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskListener;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.util.List;

import org.json.JSONObject;

public class SinaWeiboActivity extends XiehouBaseActivity {
	private final static String TAG = SinaWeiboActivity.class.getSimpleName();
	private ProgressBar progressLoading;
	private View headerView;
	private ListView listBase;
	private LinearLayout layoutEmpty;
	private ImageView imgPhoto;
	private TextView txtScreenName, txtFocus, txtFans, txtWeibo, txtInfo, txtAbout, txtLink; // 基本信息
	private WeiboAdapter adapter;
	/**
	 * Latest task of each kind, kept so that a new request is skipped while one of the same kind
	 * runs; waitingTask and cancelTask cover the two fetches.
	 */
	private GenericTask mTokenTask, mWeiboUserShowTask, mWeiboUserTimelineTask;
	private int uid = 0;
	/**
	 * Sent as the uid parameter of both fetches. initData sets it from the intent extra, and it is
	 * null if that extra is missing.
	 */
	private String sinaid = "";

	@Override
	protected void showLoading(boolean isLoading) {
		// progressLoading is only assigned in initWindow, so the check keeps an early call from
		// failing. The loading callbacks of all three task listeners drive this one bar.
		if (progressLoading != null)
			progressLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.sinaweibo;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void initWindow() {
		// Inflated without a parent because addHeaderView below attaches it, so it scrolls with
		// the list.
		headerView = getLayoutInflater().inflate(R.layout.sinaweibo_header, null);
		imgPhoto = (ImageView) headerView.findViewById(R.id.imgPhoto);
		txtScreenName = (TextView) headerView.findViewById(R.id.txtScreenName);
		txtFocus = (TextView) headerView.findViewById(R.id.txtFocus);
		txtFans = (TextView) headerView.findViewById(R.id.txtFans);
		txtWeibo = (TextView) headerView.findViewById(R.id.txtWeibo);
		txtInfo = (TextView) headerView.findViewById(R.id.txtInfo);
		txtAbout = (TextView) headerView.findViewById(R.id.txtAbout);
		txtLink = (TextView) headerView.findViewById(R.id.txtLink);

		progressLoading = (ProgressBar) findViewById(R.id.in_loading);
		listBase = (ListView) findViewById(R.id.listBase);
		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);

		// The header is added here, before setListData gives the list an adapter; older platform
		// versions reject a header added after setAdapter.
		listBase.addHeaderView(headerView);
	}

	@Override
	protected void setListen() {
		txtLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the profile URL, which is set only when the profile fetch
				// succeeds, so until then a tap does nothing.
				if (v.getTag() != null) {
					String url = v.getTag().toString();
					if (!TextUtils.isEmpty(url)) {
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(it);
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		btnTopBack.setVisibility(View.VISIBLE);
		// If the UserName extra is missing, string concatenation puts the text "null" before the
		// suffix.
		txtTopTitle.setText(getIntent().getStringExtra("UserName") + "的微博");
		txtTopTitle.setVisibility(View.VISIBLE);

		uid = getIntent().getIntExtra("uid", 0);
		sinaid = getIntent().getStringExtra("sinaid");

		// Gives layoutEmpty its empty-state message through the base class helper; setListData
		// later makes layoutEmpty the list's empty view.
		showNoData(layoutEmpty, "该用户没有微博数据");

		try {
			// Both fetches read the token from mWeibo, so they start only once it is set: here, or
			// in AuthDialogListener.onComplete after the user authorizes. Any exception from
			// authorize or from starting the tasks is only logged, and the screen keeps its empty
			// state.
			if (XiehouApplication.mWeibo.getAccessToken() == null) {
				XiehouApplication.mWeibo.authorize(getInstance(), new AuthDialogListener());
			} else {
				doTaskWeiboUserShow();
				doTaskWeiboUserTimeline();
			}
		} catch (Exception ex) {
			YTLog.error(TAG, "ex:", ex);
		}
	}
	
	/**
	 * Receives the result of the authorization dialog. On success it stores the token and its
	 * expiry in preferences under access_token and expires_in, installs the token on mWeibo and
	 * starts both fetches. Error, cancel and exception only show a message, so nothing is loaded.
	 */
	class AuthDialogListener implements WeiboDialogListener {
		@Override
        public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			YTLog.log(TAG, "expires_in:" + expires_in);
			Preferences.setCacheStr(getInstance(), "access_token", token);
			Preferences.setCacheStr(getInstance(), "expires_in", expires_in);
			AccessToken accessToken = new AccessToken(token, "YOUR_WEIBO_APP_SECRET");
			XiehouApplication.mWeibo.setAccessToken(accessToken);
			doTaskWeiboUserShow();
			doTaskWeiboUserTimeline();
        }

        @Override
        public void onError(DialogError e) {
        	Commond.showInfo(getInstance(), "Auth error : " + e.getMessage());
        }

        @Override
        public void onCancel() {
        	Commond.showInfo(getInstance(), "Auth cancel");
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	Commond.showInfo(getInstance(), "Auth exception : " + e.getMessage());
        }
	}

	@Override
	protected String getAction() {
		return null;
	}

	@Override
	protected boolean waitingTask() {
		return waitingTask(mWeiboUserShowTask) || waitingTask(mWeiboUserTimelineTask);
	}

	@Override
	protected void cancelTask() {
		cancelTask(mWeiboUserShowTask);
		cancelTask(mWeiboUserTimelineTask);
	}

	@Override
	protected void doTask() {

	}
	
	/**
	 * Starts TokenTask unless one is already running; the listener below installs the token it
	 * returns.
	 */
	private void doTaskToken() {
		if (!waitingTask(mTokenTask)) {
			TaskParams params = new TaskParams();
			mTokenTask = new TokenTask();
			mTokenTask.setListener(mTokenTaskListener);
			mTokenTask.execute(params);
		}
	}
	
	private TaskListener mTokenTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult taskResult) {
			super.onPostExecute(task, taskResult);
			// Acts only on an OK result whose payload is a JSONObject. The token comes from its
			// accessKey field, and the two fetches start only after it is installed, because they
			// read it from mWeibo.
			if (taskResult == TaskResult.OK && task.getDataInfo() instanceof JSONObject) {
				String access_token = ((JSONObject) task.getDataInfo()).optString("accessKey");
				AccessToken accessToken = new AccessToken(access_token, "YOUR_WEIBO_APP_SECRET");
				XiehouApplication.mWeibo.setAccessToken(accessToken);
				doTaskWeiboUserShow();
				doTaskWeiboUserTimeline();
			}
		}
	};

	private void doTaskWeiboUserShow() {
		if (!waitingTask(mWeiboUserShowTask)) {
			TaskParams params = new TaskParams();
			// getAccessToken() must be non-null here, or this line throws; each caller runs only
			// after a token has been set.
			params.put("access_token", XiehouApplication.mWeibo.getAccessToken().getToken());
			params.put("uid", sinaid);
			mWeiboUserShowTask = new WeiboUserShowTask();
			mWeiboUserShowTask.setListener(mWeiboUserShowTaskListener);
			mWeiboUserShowTask.execute(params);
		}
	}

	private TaskListener mWeiboUserShowTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult taskResult) {
			super.onPostExecute(task, taskResult);
			if (taskResult == TaskResult.OK) {
				if (task.getDataInfo() instanceof WeiboUserShow) {
					WeiboUserShow user = (WeiboUserShow) task.getDataInfo();
					// The photo is loaded only when an image URL is present. The counts go through
					// String.valueOf because setText(int) would treat the number as a string
					// resource id.
					if (!TextUtils.isEmpty(user.getImage()))
						SimpleImageLoader.display(getInstance(), imgPhoto, user.getImage());
					txtScreenName.setText(user.getScreenNamee());
					txtFocus.setText(String.valueOf(user.getFriendsCount()));
					txtFans.setText(String.valueOf(user.getFollowersCount()));
					txtWeibo.setText(String.valueOf(user.getStatusesCount()));
					txtInfo.setText(user.getLocation());
					txtAbout.setText(user.getDescription());
					// Stores the profile URL, built from the user id, for the link's click
					// listener.
					txtLink.setTag("http://weibo.com/u/" + user.getId());
				}
			}
		}
	};

	private void doTaskWeiboUserTimeline() {
		if (!waitingTask(mWeiboUserTimelineTask)) {
			TaskParams params = new TaskParams();
			params.put("access_token", XiehouApplication.mWeibo.getAccessToken().getToken());
			params.put("uid", sinaid);
			// Asks for five posts.
			params.put("count", "5");
			mWeiboUserTimelineTask = new WeiboUserTimelineTask();
			mWeiboUserTimelineTask.setListener(mWeiboUserTimelineTaskListener);
			mWeiboUserTimelineTask.execute(params);
		}
	}

	private TaskListener mWeiboUserTimelineTaskListener = new TaskAdapter() {
		@Override
		public void loading(boolean isLoading) {
			showLoading(isLoading);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult taskResult) {
			super.onPostExecute(task, taskResult);
			if (taskResult == TaskResult.OK) {
				if (task.getDataInfo() instanceof WeiboUserTimeline) {
					WeiboUserTimeline info = (WeiboUserTimeline) task.getDataInfo();
					setListData(info.getStatuses());
				}
			}
		}
	};

	@Override
	protected void doReceive(Intent intent) {
		
	}

	/**
	 * Builds a new adapter for each result instead of updating the old one, and makes layoutEmpty
	 * the list's empty view.
	 */
	private void setListData(List<WeiboUserTimeline.WeiboUserTimelineStatuses> listInfos) {
		adapter = new WeiboAdapter(getInstance(), listInfos);
		listBase.setAdapter(adapter);
		listBase.setEmptyView(layoutEmpty);
	}

}
