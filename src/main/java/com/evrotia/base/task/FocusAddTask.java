/*
 * POSTs the merged "focus" pairs. It stores only the HTTP status code, not the body, so callers
 * decide success from that number.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.error.HttpException;
import com.evrotia.base.http.Response;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class FocusAddTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("focus"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws HttpException {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams("focus",
				namesParams);
		Response response = XiehouApplication.mApi.getHttpClient().post(
				UrlUtiles.getAction("focus"), params);
		setDataInfo(response.getStatusCode());
		return TaskResult.OK;
	}

}
