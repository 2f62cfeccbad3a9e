/*
 * Parses a blacklist page. The "r" array gives the next page id and the rows left, each defaulting
 * to 0. The "d" array goes to a GroupParser whose inner BlackListParser builds each entry. Each
 * entry is filled first by UserParser with common user fields, then gets its sign and ignore time.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.entity.BlackListPage;
import com.evrotia.base.entity.BlackListPage.BlackList;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListPageParser extends AbstractParser<BlackListPage>
{
	@Override
	public BlackListPage parse(JSONObject object) throws JSONException
	{
		if (object == null)
		{
			return null;
		}
		BlackListPage info = new BlackListPage();
		if (StringUtils.isJsonHasValue(object, "r"))
		{
			JSONArray jsonArray = object.getJSONArray("r");
			info.setNextPageId(jsonArray.optInt(0, 0));
			info.setLeftRows(jsonArray.optInt(1, 0));
		}

		// Checks only has rather than isJsonHasValue, so a present "d" that is not an array makes
		// getJSONArray throw and fails the whole page.
		if (object.has("d"))
		{
			JSONArray blackListArray = object.getJSONArray("d");
			GroupParser groupParser = new GroupParser(new BlackListParser());
			info.setListInfos(groupParser.parse(blackListArray));
		}
		return info;
	}

	public class BlackListParser extends AbstractParser<BlackList>
	{
		@Override
		public BlackList parse(JSONObject object) throws JSONException
		{
			if (object == null)
			{
				return null;
			}
			BlackList info = new BlackList();
			UserParser<BlackList> userParser =
					new UserParser<BlackList>(info);
			info = userParser.parse(object);
			if (StringUtils.isJsonHasValue(object, "sign"))
			{
				info.setSign(object.optString("sign"));
			}
			if (StringUtils.isJsonHasValue(object, "ignoreTime"))
			{
				try
				{
					// A ParseException here is swallowed without logging, leaving the ignore time
					// unset.
					info.setIgnoreTime(object.opt("ignoreTime"));
				}
				catch (ParseException ex)
				{
				}
			}
			return info;
		}
	}
}
