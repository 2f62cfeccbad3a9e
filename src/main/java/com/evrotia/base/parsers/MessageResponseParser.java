/*
 * Parses a MessageResponse. The "m" and "r" arrays are each run through a GroupParser with an
 * inner parser that fills the public fields of m and r entries. The "s" and "t" number arrays are
 * decoded through JSONUtils into integer lists without duplicates.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.entity.MessageResponse;
import com.evrotia.base.entity.MessageResponse.m;
import com.evrotia.base.entity.MessageResponse.r;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.JSONUtils;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageResponseParser extends AbstractParser<MessageResponse>
{

	private static final String TAG = MessageResponseParser.class
			.getSimpleName();

	@SuppressWarnings("unchecked")
	@Override
	public MessageResponse parse(JSONObject object) throws JSONException
	{
		if (object == null)
		{
			return null;
		}
		MessageResponse info = new MessageResponse();
		if (StringUtils.isJsonHasValue(object, "m"))
		{
			JSONArray mArray = object.getJSONArray("m");
			GroupParser mGroupParser = new GroupParser(
					new MessageResponseMParser());
			info.setMList(mGroupParser.parse(mArray));
		}
		if (StringUtils.isJsonHasValue(object, "r"))
		{
			JSONArray rArray = object.getJSONArray("r");
			GroupParser rGroupParser = new GroupParser(
					new MessageResponseRParser());
			info.setRList(rGroupParser.parse(rArray));
		}
		if (StringUtils.isJsonHasValue(object, "s"))
		{
			// The array is turned back into text and decoded by JSONUtils, and the loop assumes
			// each element is a Double; each value is cut to an int, e.g. [3.0, 5.0, 3.0] adds 3
			// and 5 once.
			List<Double> array = (List<Double>) new JSONUtils<Double>()
					.toJson(object.get("s").toString());
			for (Double doub : array)
			{
				if (!info.s.contains(doub.intValue()))
				{
					info.s.add(doub.intValue());
				}
			}
		}
		// Same decoding as "s"; values already in info.t are skipped.
		if (StringUtils.isJsonHasValue(object, "t"))
		{
			List<Double> array = (List<Double>) new JSONUtils<Double>()
					.toJson(object.get("t").toString());
			for (Double doub : array)
			{
				if (!info.t.contains(doub.intValue()))
				{
					info.t.add(doub.intValue());
				}
			}
		}
		return info;
	}

	public class MessageResponseMParser extends AbstractParser<m>
	{
		@Override
		public m parse(JSONObject object) throws JSONException
		{
			// Writes straight into m's public fields; keys failing isJsonHasValue leave those
			// fields at their defaults.
			m infoM = new m();
			if (StringUtils.isJsonHasValue(object, "id"))
			{
				infoM.id = object.optInt("id");
			}
			if (StringUtils.isJsonHasValue(object, "uid"))
			{
				infoM.uid = object.optInt("uid");
			}
			if (StringUtils.isJsonHasValue(object, "uname"))
			{
				infoM.uname = object.optString("uname");
			}
			if (StringUtils.isJsonHasValue(object, "c"))
			{
				infoM.c = object.optString("c");
			}
			if (StringUtils.isJsonHasValue(object, "k"))
			{
				infoM.k = object.optInt("k");
			}
			if (StringUtils.isJsonHasValue(object, "t"))
			{
				try
				{
				    // The time is converted with StringUtils.convertDate and assigned directly; a
				    // ParseException is logged and leaves t unset.
				    infoM.t = StringUtils.convertDate(object.opt("t"));
				}
				catch (ParseException ex)
				{
					YTLog.error(TAG, "ex:", ex);
				}
			}
			return infoM;
		}
	}

	public class MessageResponseRParser extends AbstractParser<r>
	{
		@Override
		public r parse(JSONObject object) throws JSONException
		{
			// Only "uid" and "mid" are read; other keys are ignored.
			r infoR = new r();
			if (StringUtils.isJsonHasValue(object, "uid"))
			{
				infoR.uid = object.optInt("uid");
			}
			if (StringUtils.isJsonHasValue(object, "mid"))
			{
				infoR.mid = object.optInt("mid");
			}
			return infoR;
		}
	}
}
