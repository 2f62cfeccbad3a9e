/*
 * Sends the caller's pairs, merged under the "mypsdedit" action, as an HTTP PUT to that action's
 * URL and stores the response read as a boolean as the task's data.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.http.Response;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MypsdeditTask extends GenericTask{

	@Override
	protected void onCancelled() {
		// Uses the same action URL as the put below, so cancelling targets this task's request.
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("mypsdedit"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params)
			throws Exception {

		ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams(
				"mypsdedit", params);
		Response res = XiehouApplication.mApi.getHttpClient().put(
				UrlUtiles.getAction("mypsdedit"), reqparams);
		// Exceptions from the put or the boolean conversion propagate out; OK follows only after
		// the data is set.
		setDataInfo(res.asBoolean());

		return TaskResult.OK;
	}

}
