/*
 * Uploads one file as form part "media", together with the merged "upload" parameters, through a
 * SocketHttpRequester the task owns. A non-empty reply is parsed as the task's JSON data. An empty
 * or null reply yields FAILED instead of an exception, and cancelling closes the requester.
 */
package com.evrotia.base.task;

import android.text.TextUtils;

import com.evrotia.base.http.FormFile;
import com.evrotia.base.http.SocketHttpRequester;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadTask extends GenericTask {

    private File file;
    /**
     * One requester per task, shared between post and onCancelled.
     */
    private SocketHttpRequester request;

    public UploadTask(File file) {
        super();
        this.file = file;
        request = new SocketHttpRequester();
    }

    @Override
    protected void onCancelled() {
        request.close();
        super.onCancelled();
    }

    @Override
    protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params) throws Exception {

        ArrayList<BasicNameValuePair> reqparams = UrlUtiles
                .getMergerPostParams("upload", params);
        String url = UrlUtiles.getAction("upload");
        FormFile formFile = new FormFile(file.getName(), file, "media",
                "application/octet-stream"); // 新的文件类型
        String jsonString = request.post(url, reqparams, formFile);
        // FAILED is the default and switches to OK only after the reply parses. A reply of ""
        // stays FAILED with no data set, while non-JSON text still throws JSONException.
        TaskResult taskResult = TaskResult.FAILED;
        if(!TextUtils.isEmpty(jsonString)){
        	setDataInfo(new JSONObject(jsonString));
        	taskResult = TaskResult.OK;
        }

        return taskResult;
    }

}
