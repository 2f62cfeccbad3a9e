/*
 * Removes a blacklist entry by sending an HTTP DELETE and stores the reply read as a boolean.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.http.Response;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class BlackListCancelTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("blackList"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams("blackList",
				namesParams);
		// DELETE is sent without a body, so the merged pairs are folded into the URL by
		// Commond.getSortGetUrl rather than passed separately.
		String url = Commond.getSortGetUrl(UrlUtiles.getAction("blackList"), params);
		Response response = XiehouApplication.mApi.getHttpClient().delete(url);
		boolean isSuccess = response.asBoolean();
		setDataInfo(isSuccess);
		return TaskResult.OK;
	}
}
