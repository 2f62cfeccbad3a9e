/*
 * Requests the "position" action by GET, with the merged parameters encoded into the URL through
 * Commond.getSortGetUrl rather than sent as a body. The response is kept as a JSON object for the
 * caller.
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

public class PositionTask extends GenericTask {

    @Override
    protected void onCancelled() {
        // Cancels by the bare action URL, the same base that getSortGetUrl extends below.
        XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("position"));
        super.onCancelled();
    }

    @Override
    protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception {

        ArrayList<BasicNameValuePair> reqparams = UrlUtiles
                .getMergerPostParams("position", params);
        String url = Commond.getSortGetUrl(UrlUtiles.getAction("position"), reqparams);
        Response res = XiehouApplication.mApi.getHttpClient().get(url);
        // The reply is handed on as a raw JSONObject with no entity parsing; a non-object reply
        // throws.
        setDataInfo(res.asJSONObject());

        return TaskResult.OK;
    }

}
