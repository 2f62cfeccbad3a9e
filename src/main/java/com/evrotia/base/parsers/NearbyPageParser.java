/*
 * Parses a nearby-users page. A single "r" number gives the rows left and no next page id is read.
 * The "d" array is mapped through a GroupParser by an inner NearbyParser. Short keys map to
 * fields: n name, g gender, b birthday, d distance, s sign, t update time, p photo, pc photo
 * count. Dates that fail to parse are logged and skipped.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.entity.NearbyPage;
import com.evrotia.base.entity.NearbyPage.Nearby;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* <p>Title: NearbyPageParser</p>
 */
public class NearbyPageParser extends AbstractParser<NearbyPage>
{
	private static final String TAG = NearbyPageParser.class.getSimpleName();
	@Override
	public NearbyPage parse(JSONObject object) throws JSONException
	{
		if (object == null)
		{
			return null;
		}
		NearbyPage page = new NearbyPage();
		if (StringUtils.isJsonHasValue(object, "r"))
		{
			// Here "r" is a scalar, so optInt gives 0 when it is an array or not numeric.
			page.setLeftRows(object.optInt("r"));
		}
		if (StringUtils.isJsonHasValue(object, "d"))
		{
			JSONArray list = object.getJSONArray("d");
			GroupParser groupParser = new GroupParser(new NearbyParser());
			page.setListInfos(groupParser.parse(list));
		}
		return page;
	}

	public class NearbyParser extends AbstractParser<Nearby>
	{
		@Override
		public Nearby parse(JSONObject object) throws JSONException
		{
			if (object == null)
			{
				return null;
			}

			Nearby info = new Nearby();
			if (StringUtils.isJsonHasValue(object, "id"))
			{
				info.setId(object.optInt("id"));
			}
			if (StringUtils.isJsonHasValue(object, "n"))
			{
				info.setName(object.optString("n"));
			}
			if (StringUtils.isJsonHasValue(object, "g"))
			{
				// Gender is kept as an int code, unlike the sex string in FriendsParser.
				info.setGender(object.optInt("g"));
			}
			if (StringUtils.isJsonHasValue(object, "b"))
			{
				try
				{
					info.setBirthday(object.opt("b"));
				}
				catch (ParseException ex)
				{
					YTLog.error(TAG, "ex:", ex);
				}
			}
			// This "d" is the entry's distance, not the page-level "d" list.
			if (StringUtils.isJsonHasValue(object, "d"))
			{
				info.setDistance(object.optDouble("d"));
			}
			if (StringUtils.isJsonHasValue(object, "lat"))
			{
				info.setLat(object.optDouble("lat"));
			}
			if (StringUtils.isJsonHasValue(object, "lng"))
			{
				info.setLng(object.optDouble("lng"));
			}
			if (StringUtils.isJsonHasValue(object, "s"))
			{
				info.setSign(object.optString("s"));
			}
			if (StringUtils.isJsonHasValue(object, "t"))
			{
				try
				{
					info.setUpdateTime(object.get("t"));
				}
				catch (ParseException ex)
				{
					YTLog.error(TAG, "ex:", ex);
				}
			}
			if (StringUtils.isJsonHasValue(object, "sina"))
			{
				info.setSina(object.getString("sina"));
			}
			if (StringUtils.isJsonHasValue(object, "qq"))
			{
				info.setQq(object.getString("qq"));
			}
			if (StringUtils.isJsonHasValue(object, "p"))
			{
				info.setPhoto(object.optString("p"));
			}
			if (StringUtils.isJsonHasValue(object, "pc"))
			{
				// E.g. {"pc":4} sets the photo count to 4, while a non-numeric "pc" gives optInt's
				// default of 0.
				info.setPhotoCount(object.optInt("pc"));
			}
			return info;
		}
	}
}
