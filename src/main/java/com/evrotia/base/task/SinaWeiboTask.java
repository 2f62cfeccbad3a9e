/*
 * Fetches a list from the "sinaweibo" action by GET, with the merged parameters sorted into the
 * URL and a ".json" suffix and source query appended. The JSON array reply is parsed into a Group
 * of SinaWeibo items. Parse errors turn into FAILED, while request errors still propagate.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.Group;
import com.evrotia.base.entity.SinaWeibo;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.GroupParser;
import com.evrotia.base.parsers.SinaWeiboParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SinaWeiboTask extends GenericTask {

    @Override
    protected void onCancelled() {
        XiehouApplication.mApi.getHttpClient().cancelRequest(UrlUtiles.getAction("sinaweibo"));
        super.onCancelled();
    }

    @Override
    protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception {

        ArrayList<BasicNameValuePair> reqparams = UrlUtiles
                .getMergerPostParams("sinaweibo", params);
        String url = Commond.getSortGetUrl(UrlUtiles.getAction("sinaweibo"), reqparams);
        Response res = XiehouApplication.mApi.getHttpClient().get(url + ".json?source=YOUR_APP_KEY");
        // The raw GroupParser type makes parse return an untyped Group; each array element is
        // handled by SinaWeiboParser.
        GroupParser weiboParser = new GroupParser<SinaWeibo>(new SinaWeiboParser());
        // Only parsing and setDataInfo are guarded. On any exception there, no data is set and
        // FAILED is returned.
        try {
            Group info = weiboParser.parse(res.asJSONArray());
            setDataInfo(info);
        } catch (Exception e) {
            return TaskResult.FAILED;
        }

        return TaskResult.OK;
    }

}
