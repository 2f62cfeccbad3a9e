/*
 * Sends the merged "deleteChatUserHistory" pairs as an HTTP PUT. The reply is ignored, so no data
 * is stored, and the task returns OK whenever the request does not throw.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DeleteChatUserHistoryTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(
				UrlUtiles.getAction("deleteChatUserHistory"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams(
				"deleteChatUserHistory", namesParams);
		XiehouApplication.mApi.getHttpClient().put(
				UrlUtiles.getAction("deleteChatUserHistory"), params);
		return TaskResult.OK;
	}

}
