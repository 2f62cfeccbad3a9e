/*
 * Posts the merged "suspect" parameters to that action's URL and discards the response. Success
 * means only that the post returned without throwing HttpException.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.error.HttpException;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SuspectTask extends GenericTask{

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("suspect"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params)
			throws HttpException {

		ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams(
				"suspect", params);
		// The response is not read, so this task sets no data for the caller.
		XiehouApplication.mApi.getHttpClient().post(UrlUtiles.getAction("suspect"), reqparams);

		return TaskResult.OK;
	}

}
