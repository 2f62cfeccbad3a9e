/*
 * Implements the loading part of TaskListener: loading(true) before the task and loading(false)
 * when it ends or is cancelled, so subclasses add only the callbacks they need; onFailed does
 * nothing by default.
 */
package com.evrotia.base.task.base;

import com.evrotia.base.app.Callbacker;

/**
 * A TaskListener that shows loading while the task runs. A Callbacker given to it is kept in
 * mCallback for the overrides to use.
 */
public abstract class TaskAdapter implements TaskListener {

	/**
	 * Null when built with the no-argument constructor.
	 */
	protected Callbacker mCallback;

	public TaskAdapter() {
	}

	public TaskAdapter(Callbacker callback) {
		mCallback = callback;
	}

	public abstract void loading(boolean isLoading);

	@Override
	public void onPreExecute(GenericTask task) {
		loading(true);
	}

	@Override
	public void onPostExecute(GenericTask task, TaskResult result) {
		loading(false);
	}

	@Override
	public void onCancelled(GenericTask task) {
		loading(false);
	}

	@Override
	public void onFailed(GenericTask task) {
	}
}
