/*
 * Fetches user info by GETting a URL built from the merged "info" pairs. UserParser fills a new
 * User from the JSON object, which is stored.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.User;
import com.evrotia.base.error.HttpException;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.UserParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class InfoTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("info"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws JSONException,
			HttpException {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams(
				"info", namesParams);
		String url = Commond.getSortGetUrl(UrlUtiles.getAction("info"), params);
		Response response = XiehouApplication.mApi.getHttpClient().get(url);
		// A fresh User is passed for each parse, so no earlier result's fields carry over. A reply
		// that is not a JSON object throws JSONException out of the task.
		User user = new UserParser<User>(new User()).parse(response.asJSONObject());
		setDataInfo(user);
		return TaskResult.OK;
	}

}
