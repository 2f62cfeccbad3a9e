/*
 * Logs in by POSTing the merged "login" pairs and parsing the JSON reply into a new User through
 * UserParser. The parsed user is stored with setDataInfo.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.entity.User;
import com.evrotia.base.error.HttpException;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.UserParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class LoginTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("login"));
		super.onCancelled();
	}

	/**
	 * HttpException, JSONException and ParseException are not caught here, so a failed request or
	 * an unparsable reply ends the task with an exception and no stored user.
	 */
	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws HttpException,
			JSONException, ParseException {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams("login",
				namesParams);
		Response res = XiehouApplication.mApi.getHttpClient().post(
				UrlUtiles.getAction("login"), params);
		User user = new UserParser<User>(new User()).parse(res.asJSONObject());
		setDataInfo(user);
		return TaskResult.OK;
	}

}
