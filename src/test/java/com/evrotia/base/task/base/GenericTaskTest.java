/*
 * Runs GenericTask subclasses under Robolectric and records their listener callbacks as text.
 * Probe captures the pairs built from its TaskParams and throws whatever exception it is given.
 * run executes a task and waits for the background result, then idles the main looper so the
 * posted callbacks have run before the text is returned. The tests check that params keep
 * insertion order and what status code and data info a failure leaves.
 */
package com.evrotia.base.task.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrotia.base.error.HttpException;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GenericTaskTest {

	/**
	 * Records the pairs it gets and fails the way it is told to.
	 */
	private static class Probe extends GenericTask {
		/**
		 * The params list's toString, kept so the order of the pairs can be compared.
		 */
		String pairs;
		Exception failure;

		@Override
		protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception {
			pairs = params.toString();
			if (failure != null) {
				throw failure;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * Runs the task and returns what its listener heard, e.g. "pre post:OK".
	 */
	private static String run(Probe task, TaskParams... params) throws Exception {
		final StringBuilder heard = new StringBuilder();
		task.setListener(new TaskAdapter() {
			@Override
			public void loading(boolean isLoading) {
			}

			@Override
			public void onPreExecute(GenericTask task) {
				heard.append("pre");
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				heard.append(" post:").append(result);
			}

			@Override
			public void onFailed(GenericTask task) {
				heard.append(" failed");
			}
		});
		task.execute(params).get();
		shadowOf(Looper.getMainLooper()).idle();
		return heard.toString();
	}

	@Test
	public void paramsReachTheRequestInTheirOrder() throws Exception {
		TaskParams params = new TaskParams();
		params.put("uid", 12);
		params.put("sz", 20);
		params.put("list", Arrays.asList(1, 2));
		params.put("s", true);
		Probe task = new Probe();

		assertEquals("pre post:OK", run(task, params));
		assertEquals("[uid=12, sz=20, list=[1, 2], s=true]", task.pairs);
	}

	@Test
	public void failureKeepsTheStatusOrMarksAReplay() throws Exception {
		Probe refused = new Probe();
		refused.failure = new HttpException("busy", 503);
		// A failure with an HTTP status gives result FAILED, then onFailed, keeps 503 as the
		// status code and leaves data info null.
		assertEquals("pre post:FAILED failed", run(refused, new TaskParams()));
		assertEquals(503, refused.getStatusCode());
		assertEquals(null, refused.getDataInfo());

		TaskParams replay = new TaskParams();
		replay.put("replay", true);
		Probe dropped = new Probe();
		dropped.failure = new HttpException("reset", new java.io.IOException());
		// The first, empty TaskParams gives the empty pairs. With an IOException as the cause and
		// replay set in the second params, data info ends as Boolean.TRUE.
		assertEquals("pre post:FAILED failed", run(dropped, new TaskParams(), replay));
		assertEquals("[]", dropped.pairs);
		assertEquals(Boolean.TRUE, dropped.getDataInfo());
	}
}
