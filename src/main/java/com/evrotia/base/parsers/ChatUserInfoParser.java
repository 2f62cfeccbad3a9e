/*
 * Builds a ChatUserInfo holding one message from a single conversation JSON object. User fields
 * (name, id, photo, position) go into a UserInfo, and message fields go into a ChatInfo that is
 * appended to the chat list. Read status comes from ChatRoomService.BLL.formatStatus, which is
 * told whether the sender id "fid" equals the current user's id. Types 7 and 8 are rewritten to
 * type 0 with fixed follow or unfollow text.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.ChatUserInfo.ChatInfo;
import com.evrotia.base.entity.ChatUserInfo.UserInfo;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUserInfoParser extends AbstractParser<ChatUserInfo>
{

	private final static String TAG = ChatUserInfoParser.class.getSimpleName();

	@Override
	public ChatUserInfo parse(JSONObject object) throws JSONException
	{
		if (object == null)
		{
			return null;
		}
		ChatInfo chatInfo = new ChatInfo();
		UserInfo userInfo = new UserInfo();
		ChatUserInfo chatUserInfo = new ChatUserInfo(userInfo);
		if (StringUtils.isJsonHasValue(object, "uname"))
		{
			userInfo.setNickName(object.getString("uname"));
		}
		if (StringUtils.isJsonHasValue(object, "uid"))
		{
			// getInt throws JSONException when "uid" is not numeric, unlike the optInt reads
			// below.
			userInfo.setId(object.getInt("uid"));
		}
		if (StringUtils.isJsonHasValue(object, "i"))
		{
			userInfo.setPhoto(object.getString("i"));
		}
		if (StringUtils.isJsonHasValue(object, "lat"))
		{
			userInfo.setLat(object.getDouble("lat"));
		}
		if (StringUtils.isJsonHasValue(object, "lng"))
		{
			userInfo.setLng(object.getDouble("lng"));
		}
		if (StringUtils.isJsonHasValue(object, "c"))
		{
			chatInfo.setContent(object.getString("c"));
		}
		if (StringUtils.isJsonHasValue(object, "fid"))
		{
			chatInfo.setUserId(object.optInt("fid"));
		}
		if (StringUtils.isJsonHasValue(object, "id"))
		{
			chatInfo.setId(object.optInt("id"));
		}

		// Reads "c" a second time with optString, overwriting the value set above.
		if (StringUtils.isJsonHasValue(object, "c"))
		{
			chatInfo.setContent(object.optString("c"));
		}
		/**
		 * 消息类型的键值对
		 */
		if (StringUtils.isJsonHasValue(object, "k"))
		{
			chatInfo.setType(object.optInt("k"));
		}
		/**
		 * 解析时间
		 */
		if (StringUtils.isJsonHasValue(object, "t"))
		{
			try
			{
				// A time that fails to parse is logged and left unset.
				chatInfo.setTime(object.opt("t"));
			}
			catch (ParseException e)
			{
				YTLog.error(TAG, "ex:", e);
			}
		}
		/**
		 * 消息已读，未读的标识
		 */
		if (StringUtils.isJsonHasValue(object, "s"))
		{
			// Must come after the "fid" read, since formatStatus is told whether that sender id is
			// the current user's.
			chatInfo.setStatus(ChatRoomService.BLL.formatStatus(chatInfo
					.getUserId() == XiehouApplication.mApi.getCurrentUser()
					.getId(), object.optInt("s")));
		}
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

		if (!chatUserInfo.getChatList().contains(chatInfo))
		{
			chatUserInfo.getChatList().add(chatInfo);
		}

		return chatUserInfo;
	}
}
