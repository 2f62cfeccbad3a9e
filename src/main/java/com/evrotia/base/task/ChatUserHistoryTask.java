/*
 * Loads the user's chat partners with a GET whose merged pairs are built into the URL. It parses
 * the JSON array into a Group of ChatUserInfo and reorders it so the conversation with the newest
 * last message comes first. The sorted group is what setDataInfo stores.
 */
package com.evrotia.base.task;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.Group;
import com.evrotia.base.error.HttpException;
import com.evrotia.base.http.Response;
import com.evrotia.base.parsers.ChatUserInfoParser;
import com.evrotia.base.parsers.GroupParser;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.UrlUtiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ChatUserHistoryTask extends GenericTask {

	@Override
	protected void onCancelled() {
		XiehouApplication.mApi.getHttpClient().cancelRequest(
				UrlUtiles.getAction("chatUserHistory"));
		super.onCancelled();
	}

	@Override
	protected TaskResult _doInBackground(ArrayList<BasicNameValuePair> namesParams) throws JSONException,
			HttpException {
		ArrayList<BasicNameValuePair> params = UrlUtiles.getMergerPostParams(
				"chatUserHistory", namesParams);
		String url = Commond.getSortGetUrl(
				UrlUtiles.getAction("chatUserHistory"), params);
		Response response = XiehouApplication.mApi.getHttpClient().get(url);
		Group<ChatUserInfo> group = new GroupParser(new ChatUserInfoParser())
				.parse(response.asJSONArray());
		
		// 按最后一条聊天记录的id，由大到小排序
		Collections.sort(group, new Comparator<ChatUserInfo>() {
			@Override
			public int compare(ChatUserInfo lhs, ChatUserInfo rhs) {
				// A positive result puts lhs after rhs, which gives descending order. For example,
				// lhs last id 7 and rhs last id 12 gives 12 - 7 = 5, so rhs sorts first. Every
				// entry needs a chat list that getLast can read.
				return rhs.getChatList().getLast()
						.getId()
						- lhs.getChatList().getLast()
								.getId();
			}
		});
		
		setDataInfo(group);
		return TaskResult.OK;
	}

}
