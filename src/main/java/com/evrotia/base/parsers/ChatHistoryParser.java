/*
 * Turns one history message JSON into a ChatInfo for a conversation with the partner given at
 * construction. The boolean "f" decides the sender id: true gives the current user's id, false the
 * partner's. Status is always set to -100. Message types 7 and 8 become type 0 with fixed follow
 * or unfollow text.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.ChatUserInfo.ChatInfo;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryParser extends AbstractParser<ChatInfo>
{

	private final static String TAG = ChatHistoryParser.class.getSimpleName();

	/**
	 * The chat partner, whose id marks the messages they sent.
	 */
	private ChatUserInfo mChatUserInfo = null;

	public ChatHistoryParser(ChatUserInfo chatUserInfo)
	{
		mChatUserInfo = chatUserInfo;
	}

	@Override
	public ChatInfo parse(JSONObject object) throws JSONException
	{
		if (object == null)
		{
			return null;
		}
		ChatInfo chatInfo = new ChatInfo();

		if (StringUtils.isJsonHasValue(object, "f"))
		{
			chatInfo.setUserId(object.optBoolean("f") ? XiehouApplication.mApi
					.getCurrentUser().getId() : mChatUserInfo.getUser().getId());
		}

		if (StringUtils.isJsonHasValue(object, "id"))
		{
			chatInfo.setId(object.optInt("id"));
		}
		/**
		 * 解析时间
		 */
		if (StringUtils.isJsonHasValue(object,"t"))
		{
			try
			{
				// A time that fails to parse is logged and left unset; the message is still
				// returned.
				chatInfo.setTime(object.opt("t"));
			}
			catch (ParseException e)
			{
				YTLog.error(TAG, "ex:", e);
			}
		}
		/**
		 * 消息已读，未读的标识 由于结构体 不存在 s 此处赋予一个固有值-100
		 */
		chatInfo.setStatus(-100);
		/**
		 * 消息类型的键值对
		 */
		if (StringUtils.isJsonHasValue(object, "k"))
		{
			chatInfo.setType(object.optInt("k"));
		}
		/**
		 * 聊天内信息存在的键值对
		 */
		if (StringUtils.isJsonHasValue(object, "c"))
		{
			chatInfo.setContent(object.getString("c"));
		}
		// Type 3 keeps its content untouched; e.g. k=7 replaces any "c" text with the follow
		// notice and resets the type to 0.
		if (chatInfo.getType() != 3)
		{
			if (chatInfo.getType() == 7)
			{
				chatInfo.setContent("我关注了你");
				chatInfo.setType(0);
			}
			else if (chatInfo.getType() == 8)
			{
				chatInfo.setContent("我取消关注了你");
				chatInfo.setType(0);
			}
		}

		return chatInfo;
	}
}
