package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.Group;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.ChatHistoryParser;
import com.evrotia.base.parsers.GroupParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ChatHistoryTask extends GenericTask {

	/**
	 * Handed to ChatHistoryParser for every parsed entry, so each ChatInfo is built against this
	 * conversation.
	 */
	private ChatUserInfo mChatUserInfo;

	public ChatHistoryTask(ChatUserInfo chatUserInfo) {
		mChatUserInfo = chatUserInfo;
	}

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(
				UrlUtiles.getAction("chatHistory"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws Exception {
		// The first merged pair becomes a path segment and is removed, and the rest go out as GET
		// parameters. For example, if that pair's value is 42, the URL is the action followed by
		// "/42". An empty merged list makes get(0) throw IndexOutOfBoundsException.
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams(
				"chatHistory", namesParams);
		String url = UrlUtiles.getAction("chatHistory") + "/"
				+ params.get(0).getValue();
		params.remove(0);
		Response response = XiehouApplication.mApi.getHttpClient().get(url, params);
		Group<ChatUserInfo.ChatInfo> group = new GroupParser(new ChatHistoryParser(mChatUserInfo))
				.parse(response.asJSONArray());
		setDataInfo(group);
		return TaskResult.OK;
	}

}
