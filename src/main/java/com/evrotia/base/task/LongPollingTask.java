/*
 * POSTs the merged "longPolling" pairs and parses the reply into a MessageResponse. Unlike the
 * other tasks, it returns FAILED when the client gives back no response.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.entity.MessageResponse;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.MessageResponseParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LongPollingTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(
				UrlUtiles.getAction("longPolling"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams(
				"longPolling", namesParams);
		// The result starts as FAILED and changes to OK only after a reply is parsed and stored. A
		// null response leaves no data set.
		TaskResult result = TaskResult.FAILED;
		Response response = XiehouApplication.mApi.getHttpClient().post(
				UrlUtiles.getAction("longPolling"), params);
		if (response != null) {
			MessageResponse messageResponse = new MessageResponseParser().parse(response.asJSONObject());
			setDataInfo(messageResponse);
			result = TaskResult.OK;
		}
		return result;
	}
}
