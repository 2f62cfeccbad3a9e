/*
 * GenericTask calls onPreExecute first, then either onPostExecute or onCancelled; onFailed follows
 * only a FAILED onPostExecute.
 */
package com.evrotia.base.task.base;

/**
 * Told by a GenericTask, on the main thread, how it runs.
 */
public interface TaskListener {

	void onPreExecute(GenericTask task);

	/**
	 * Called for every result; a FAILED one is then also handed to onFailed.
	 */
	void onPostExecute(GenericTask task, TaskResult result);

	void onCancelled(GenericTask task);

	void onFailed(GenericTask task);
}
