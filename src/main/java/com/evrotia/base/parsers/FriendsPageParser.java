/*
 * Parses a friends page. The "r" array supplies the next page id and the rows left, each
 * defaulting to 0. The "f" array goes through a GroupParser whose inner FriendsParser maps each
 * friend object field by field. Keys failing isJsonHasValue leave the Friends field at its
 * default, and date fields that fail to parse are logged and skipped rather than failing the page.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.entity.FriendsPage;
import com.evrotia.base.entity.FriendsPage.Friends;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPageParser extends AbstractParser<FriendsPage>
{

	private static final String TAG = FriendsPageParser.class.getSimpleName();

	@Override
	public FriendsPage parse(JSONObject object) throws JSONException
	{
		if (object == null)
		{
			return null;
		}
		FriendsPage page = new FriendsPage();
		if (StringUtils.isJsonHasValue(object, "r"))
		{
			JSONArray jsonArray = object.getJSONArray("r");
			// E.g. "r":[2,15] gives next page 2 and 15 rows left, while "r":[] gives 0 and 0.
			page.setNextPageId(jsonArray.optInt(0, 0));
			page.setLeftRows(jsonArray.optInt(1, 0));
		}
		if (StringUtils.isJsonHasValue(object, "f"))
		{
			// A present "f" that is not an array makes getJSONArray throw JSONException, failing
			// the whole page.
			JSONArray friendsArray = object.getJSONArray("f");
			GroupParser groupParser = new GroupParser(new FriendsParser());
			page.setListInfos(groupParser.parse(friendsArray));
		}
		return page;
	}

	/**
	 * Inner, non-static class, so it can only be created from a FriendsPageParser instance, as
	 * parse does.
	 */
	public class FriendsParser extends AbstractParser<Friends>
	{
		@Override
		public Friends parse(JSONObject object) throws JSONException
		{
			if (object == null)
			{
				return null;
			}
			Friends info = new Friends();
			if (StringUtils.isJsonHasValue(object, "id"))
			{
				info.setId(object.optInt("id"));
			}
			if (StringUtils.isJsonHasValue(object, "nickName"))
			{
				info.setNickName(object.optString("nickName"));
			}
			if (StringUtils.isJsonHasValue(object, "sex"))
			{
				info.setSex(object.optString("sex"));
			}
			if (StringUtils.isJsonHasValue(object, "birthday"))
			{
				try
				{
					info.setBirthday(object.opt("birthday"));
				}
				catch (ParseException ex)
				{
					YTLog.error(TAG, "ex:", ex);
				}
			}
			if (StringUtils.isJsonHasValue(object, "lat"))
			{
				info.setLat(object.optDouble("lat"));
			}
			if (StringUtils.isJsonHasValue(object, "lng"))
			{
				info.setLng(object.optDouble("lng"));
			}
			if (StringUtils.isJsonHasValue(object, "lastLogin"))
			{
				try
				{
					info.setLastLogin(object.opt("lastLogin"));
				}
				catch (ParseException ex)
				{
					YTLog.error(TAG, "ex:", ex);
				}
			}
			if (StringUtils.isJsonHasValue(object, "sign"))
			{
				info.setSign(object.optString("sign"));
			}
			if (StringUtils.isJsonHasValue(object, "sina"))
			{
				info.setSina(object.optString("sina"));
			}
			if (StringUtils.isJsonHasValue(object, "qq"))
			{
				info.setQq(object.optString("qq"));
			}
			if (StringUtils.isJsonHasValue(object, "count"))
			{
				// The JSON key "count" fills the photo count.
				info.setPhotoCount(object.optInt("count"));
			}
			if (StringUtils.isJsonHasValue(object, "image"))
			{
				info.setImage(object.optString("image"));
			}
			return info;
		}
	}
}
