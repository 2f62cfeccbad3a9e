/*
 * Sends the merged "upload" pairs as an HTTP PUT and stores the raw reply body as a String through
 * setDataInfo. No parsing or check is applied to it. Cancelling targets the "upload" action URL.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.http.Response;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DeleteUploadTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("upload"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams("upload",
				namesParams);
		Response response = XiehouApplication.mApi.getHttpClient().put(
				UrlUtiles.getAction("upload"), params);

		String uploadImgUrl = response.asString();
		setDataInfo(uploadImgUrl);
		return TaskResult.OK;
	}
}
