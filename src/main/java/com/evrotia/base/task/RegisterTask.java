/*
 * Registers with an attached file. The merged "reg" parameters and the file go out through a
 * SocketHttpRequester, with the file as form part "media" of type application/octet-stream. The
 * reply text is parsed as a JSON object for the caller.
 */
package com.evrotia.base.task;

import com.evrotia.base.http.FormFile;
import com.evrotia.base.http.SocketHttpRequester;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterTask extends GenericTask{

	private File file;
	/**
	 * Created once per task, so onCancelled closes the same requester that post uses.
	 */
	private SocketHttpRequester request;
	
	public RegisterTask(File file) {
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
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> params)
			throws Exception {
		
		ArrayList<BasicNameValuePair> reqparams = UrlUtiles.getMergerPostParams(
				"reg", params);
		String url = UrlUtiles.getAction("reg");
		FormFile formFile = new FormFile(file.getName(), file, "media", "application/octet-stream"); //新的文件类型
		String jsonString = request.post(url, reqparams, formFile);
		// An empty or non-JSON reply throws JSONException here, whereas UploadTask checks for
		// empty text first.
		setDataInfo(new JSONObject(jsonString));

		return TaskResult.OK;
	}
	
	

}
