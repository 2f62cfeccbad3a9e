/*
 * Maps one background call to a TaskResult plus two values the listener reads back from the task:
 * a status code and a data object. Every Exception from _doInBackground is caught here, and the
 * listener callbacks all run on the main thread.
 */
package com.evrotia.base.task.base;

import android.os.AsyncTask;

import com.evrotia.base.error.HttpException;
import com.evrotia.base.logging.YTLog;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * A background job: execute(params) hands the first TaskParams to _doInBackground as request
 * pairs, in the order they were put. A second TaskParams holds options, not request data:
 * "replay" = true marks a request that is simply made again after a failure with no HTTP status,
 * which then leaves the data Boolean.TRUE.
 * <p>
 * Any exception fails the task; an HttpException leaves its status in getStatusCode(). The
 * listener, which may be set after execute, hears on the main thread: onPreExecute, then
 * onPostExecute for every result and onFailed as well for FAILED, or onCancelled.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private static final String TAG = GenericTask.class.getSimpleName();

	static {
		// Tasks run side by side, as execute ran them on the Android versions this code is
		// written for: the long poll holds its task open while other requests go on.
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Read only when each callback runs; with none set, the results go unheard.
	 */
	private TaskListener mListener;

	private Object mDataInfo;

	private int mStatusCode;

	protected abstract TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception;

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		try {
			// execute with no TaskParams makes params[0] throw, which the catch below turns into
			// FAILED like any other failure.
			return _doInBackground(params[0].getParams());
		} catch (Exception e) {
			YTLog.error(TAG, getClass().getSimpleName() + " failed", e);
			// Status 0 means no reply was received, so it falls through to the replay check; e.g.
			// a 404 records 404 and skips replay.
			if (e instanceof HttpException && ((HttpException) e).getStatusCode() > 0) {
				setStatusCode(((HttpException) e).getStatusCode());
			} else if (params.length > 1 && Boolean.TRUE.equals(params[1].get("replay"))) {
				setDataInfo(Boolean.TRUE);
			}
			return TaskResult.FAILED;
		}
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null) {
			mListener.onPostExecute(this, result);
			if (result == TaskResult.FAILED) {
				mListener.onFailed(this);
			}
		}
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled task never
	 * reaches onFailed.
	 */
	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	public Object getDataInfo() {
		return mDataInfo;
	}

	public void setDataInfo(Object dataInfo) {
		mDataInfo = dataInfo;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}
}
