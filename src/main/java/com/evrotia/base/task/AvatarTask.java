/*
 * Sends the "avatar" action as an HTTP PUT with the caller's pairs merged by UrlUtiles, and stores
 * the reply, read as a boolean, through setDataInfo. Cancelling asks the shared HTTP client to
 * cancel the request for the same action URL.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.http.Response;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AvatarTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("avatar"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams("avatar", namesParams);
		Response response = XiehouApplication.mApi.getHttpClient()
				.put(UrlUtiles.getAction("avatar"), params);
		// The task returns OK whenever the PUT completes without throwing, even if the reply is
		// false, so callers must check the stored boolean.
		boolean isSuccess = response.asBoolean();
		setDataInfo(isSuccess);
		return TaskResult.OK;
	}
}
