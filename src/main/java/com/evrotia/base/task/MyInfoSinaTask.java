/*
 * POSTs the merged "sinaLogin" pairs and stores the reply as a raw JSONObject without parsing it,
 * so callers read its fields themselves.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.http.Response;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyInfoSinaTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(
				UrlUtiles.getAction("sinaLogin"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams(
				"sinaLogin", namesParams);
		Response response = XiehouApplication.mApi.getHttpClient().post(
				UrlUtiles.getAction("sinaLogin"), params);
		JSONObject jsonObject = response.asJSONObject();
		setDataInfo(jsonObject);
		return TaskResult.OK;
	}
}
