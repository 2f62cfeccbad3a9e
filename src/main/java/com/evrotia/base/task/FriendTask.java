/*
 * Loads a FriendsPage by GETting a URL that Commond.getSortGetUrl builds from the merged "friend"
 * pairs. The reply's JSON object is parsed by FriendsPageParser and stored.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.FriendsPage;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.FriendsPageParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class FriendTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("friend"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams("friend",
				namesParams);
		// This is the only call here that passes false as the third argument, so its URL may be
		// built differently from the two-argument calls in the other tasks.
		String url = Commond.getSortGetUrl(UrlUtiles.getAction("friend"), params, false);
		Response response = XiehouApplication.mApi.getHttpClient().get(url);
		FriendsPage friendsPage = new FriendsPageParser().parse(response.asJSONObject());
		setDataInfo(friendsPage);
		return TaskResult.OK;
	}
}
