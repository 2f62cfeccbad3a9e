/*
 * Fetches a nearby page by GET. The parameters are merged under the "nearby" action and encoded
 * into a sorted URL, and any pairs named "s" are also passed to the get call as a separate list.
 * The JSON reply is parsed into a NearbyPage, which becomes the task's data.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.NearbyPage;
import com.evrotia.base.error.HttpException;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.NearbyPageParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class NearbyTask extends GenericTask{

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("nearby"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params)
			throws HttpException, JSONException {

		// Only pairs whose name equals "s" exactly (case-sensitive) are copied. With params [s=x,
		// lat=1], temp holds [s=x]; with no "s" pair it stays empty.
		ArrayList<BasicNameValuePair> temp = new ArrayList<BasicNameValuePair>();
		for(BasicNameValuePair item:params){
			if(item.getName().equals("s")) 
				temp.add(item);
		}

		// The full params list, including any "s" pair, goes through the merge and into the URL.
		ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams(
				"nearby", params);
		String url = Commond.getSortGetUrl(UrlUtiles.getAction("nearby"),reqparams);
		Response res = XiehouApplication.mApi.getHttpClient().get(url,temp);
		// Parse errors and HTTP errors propagate as the declared exceptions rather than yielding
		// FAILED.
		NearbyPage nearbyPage = new NearbyPageParser().parse(res.asJSONObject());
		setDataInfo(nearbyPage);

		return TaskResult.OK;
	}

}
