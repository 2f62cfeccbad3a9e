/*
 * Fetches the "control" action with a GET carrying the merged pairs, parses the JSON object into a
 * BlackListPage, and stores it. It shares that action URL with BlackListAddTask, which POSTs
 * instead.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.entity.BlackListPage;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.BlackListPageParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class BlackListGetTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("control"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams(
				"control", namesParams);
		Response response = XiehouApplication.mApi.getHttpClient().get(
				UrlUtiles.getAction("control"), params);
		BlackListPage blackListPage = new BlackListPageParser().parse(response.asJSONObject());
		setDataInfo(blackListPage);
		return TaskResult.OK;
	}
}
