/*
 * Calls the Weibo statuses/user_timeline.json endpoint by GET through the shared Weibo client with
 * its current access token. The reply is parsed into a WeiboUserTimeline and stored with status
 * code 200.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.entity.WeiboUserTimeline;
import com.evrotia.base.parsers.WeiboUserTimelineParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeiboUserTimelineTask extends GenericTask {

    @Override
    protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception {

        WeiboParameters bundle = new WeiboParameters();
        // Each caller pair is copied as given into WeiboParameters, with no UrlUtiles merge
        // applied.
        for (BasicNameValuePair param : params) {
            bundle.add(param.getName(), param.getValue());
        }
        final String url = Weibo.SERVER + "statuses/user_timeline.json";
        String result = XiehouApplication.mWeibo.request(XiehouApplication.mContext, url, bundle,
                "GET", XiehouApplication.mWeibo.getAccessToken());
        WeiboUserTimeline info = new WeiboUserTimelineParser().parse(new JSONObject(result));
        setDataInfo(info);
        // Set by hand because request yields only the body string. It is reached only if the
        // request, JSONObject construction and parse all succeed.
        setStatusCode(200);

        return TaskResult.OK;
    }

}
