/*
 * Posts the caller's pairs, merged under the "pictureCut" action, to that action's URL and keeps
 * the raw response text as the task's data.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.http.Response;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PictureCutTask extends GenericTask{

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("pictureCut"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params)
			throws Exception {
		
		ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams(
				"pictureCut", params);
		Response res = XiehouApplication.mApi.getHttpClient().post(UrlUtiles.getAction("pictureCut"), reqparams);

		// The body is stored unparsed as a string. Exceptions from the post propagate instead of
		// yielding FAILED.
		setDataInfo(res.asString());
		return TaskResult.OK;
	}

}
