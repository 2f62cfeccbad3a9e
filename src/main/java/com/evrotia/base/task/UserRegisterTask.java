/*
 * Registers by posting the merged "reg" parameters, without any file, and keeps the response as a
 * JSON object. It shares the "reg" action with RegisterTask, which sends that action through a
 * SocketHttpRequester with a file attached.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.http.Response;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UserRegisterTask extends GenericTask {

    @Override
    protected void onCancelled() {
        // Cancels through the shared HTTP client by action URL, unlike RegisterTask, which closes
        // its own requester.
        XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("reg"));
        super.onCancelled();
    }

    @Override
    protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception {

        ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams("reg", params);
        Response res = XiehouApplication.mApi.getHttpClient().post(UrlUtiles.getAction("reg"),
                reqparams);
        setDataInfo(res.asJSONObject());

        return TaskResult.OK;
    }

}
