/*
 * Requests the "userToken" action by GET, with the merged parameters encoded into a sorted URL
 * through Commond.getSortGetUrl. The response is kept as a JSON object for the caller.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.http.Response;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class TokenTask extends GenericTask {

    @Override
    protected void onCancelled() {
        // Cancels by the bare action URL that the sorted GET URL below is built from.
        XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("userToken"));
        super.onCancelled();
    }

    @Override
    protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception {

        ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams("userToken",
                params);
        String url = Commond.getSortGetUrl(UrlUtiles.getAction("userToken"), reqparams);
        Response res = XiehouApplication.mApi.getHttpClient().get(url);
        // The reply is stored as a raw JSONObject; a reply that is not a JSON object throws
        // instead of returning FAILED.
        setDataInfo(res.asJSONObject());

        return TaskResult.OK;
    }

}
