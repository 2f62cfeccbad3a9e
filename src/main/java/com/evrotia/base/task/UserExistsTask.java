/*
 * Queries the "regaccount" action by GET, with the merged parameters sorted into the URL, and
 * stores the response read as a boolean as the task's data. Cancelling aborts by the base action
 * URL.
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

public class UserExistsTask extends GenericTask {

    @Override
    protected void onCancelled() {
        XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("regaccount"));
        super.onCancelled();
    }

    @Override
    protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception {

        ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams("regaccount",
                params);
        String url = Commond.getSortGetUrl(UrlUtiles.getAction("regaccount"), reqparams);
        Response res = XiehouApplication.mApi.getHttpClient().get(url);
        // Request or conversion errors propagate; OK follows only after a successful conversion.
        setDataInfo(res.asBoolean());

        return TaskResult.OK;
    }

}
