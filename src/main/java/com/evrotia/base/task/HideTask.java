/*
 * Sends the merged "hide" pairs as an HTTP PUT and discards the reply. No data is stored, so a
 * return without an exception is the only sign of success.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class HideTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("hide"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams("hide",
				namesParams);
		XiehouApplication.mApi.getHttpClient().put(UrlUtiles.getAction("hide"), params);
		return TaskResult.OK;
	}
}
