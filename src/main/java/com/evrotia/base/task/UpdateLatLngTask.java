/*
 * Sends the merged "updateLatLng" parameters by GET, passed as a separate list rather than encoded
 * through getSortGetUrl. The response is discarded, and the task reports OK whenever the call does
 * not throw.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UpdateLatLngTask extends GenericTask{

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("updateLatLng"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params)
			throws Exception {

		ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams(
				"updateLatLng", params);
		String url = UrlUtiles.getAction("updateLatLng");
		// The returned response is ignored, so no data is set on the task.
		XiehouApplication.mApi.getHttpClient().get(url, reqparams);
		
		return TaskResult.OK;
	}

}
