/*
 * Calls the Weibo users/show.json endpoint by GET through the shared Weibo client with its current
 * access token. The reply is parsed into a WeiboUserShow and stored with status code 200.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.entity.WeiboUserShow;
import com.evrotia.base.parsers.WeiboUserShowParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeiboUserShowTask extends GenericTask {

    @Override
    protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception {

        WeiboParameters bundle = new WeiboParameters();
        // Pairs are copied one by one as given, with no merge through UrlUtiles as the other tasks
        // use.
        for (BasicNameValuePair param : params) {
            bundle.add(param.getName(), param.getValue());
        }
        final String url = Weibo.SERVER + "users/show.json";
        String result = XiehouApplication.mWeibo.request(XiehouApplication.mContext, url, bundle,
                "GET", XiehouApplication.mWeibo.getAccessToken());
        WeiboUserShow info = new WeiboUserShowParser().parse(new JSONObject(result));
        setDataInfo(info);
        // Set by hand because request returns only the body string, with no status to read. It is
        // reached only when both the request and the parse did not throw.
        setStatusCode(200);

        return TaskResult.OK;
    }

}
