/*
 * Posts the merged "control" parameters and records whether the JSON reply marks the addition as
 * done. Cancellation targets the "control" action URL, which BlackListGetTask also uses.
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

public class BlackListAddTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("control"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws HttpException {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams(
				"control", namesParams);
		Response response = XiehouApplication.mApi.getHttpClient().post(
				UrlUtiles.getAction("control"), params);
		// Only the presence of the "ignoreTime" key counts; its value is never read. A reply
		// without the key stores false but still returns OK.
		boolean isSuccess = response.asJSONObject().has("ignoreTime");
		setDataInfo(isSuccess);
		return TaskResult.OK;
	}
}
