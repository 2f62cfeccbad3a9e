/*
 * Searches by GET on the "search" action, with the merged parameters sorted into the URL. The JSON
 * object reply is parsed into a UserSearchPage, which becomes the task's data.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.UserSearchPage;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.UserSearchPageParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UserSearchTask extends GenericTask{

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("search"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params)
			throws Exception {
		
		ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams(
				"search", params);
		String url = Commond.getSortGetUrl(UrlUtiles.getAction("search"), reqparams);
		Response res = XiehouApplication.mApi.getHttpClient().get(url);
		// Request and parse exceptions propagate out of _doInBackground rather than returning
		// FAILED.
		UserSearchPage info = new UserSearchPageParser().parse(res.asJSONObject());
		setDataInfo(info);

		return TaskResult.OK;
	}
}
