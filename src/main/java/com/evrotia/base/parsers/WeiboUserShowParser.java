/*
 * Maps a Weibo user JSON object onto a new WeiboUserShow, copying identity, profile text, avatar
 * URL and follower, friend and status counts. Each key is read only when
 * StringUtils.isJsonHasValue accepts it, so absent keys leave the entity's defaults. The parser
 * keeps no state and returns a new entity per call; WeiboUserTimelineParser uses it for each
 * status's author.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.entity.WeiboUserShow;
import com.evrotia.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserShowParser extends AbstractParser<WeiboUserShow> {
	@Override
	public WeiboUserShow parse(JSONObject object) throws JSONException {
		if (null == object) {
			return null;
		}
		WeiboUserShow weiboUserShow = new WeiboUserShow();
		if (StringUtils.isJsonHasValue(object, "id")) {
			// optLong keeps ids beyond the int range, while the three counters below go through
			// optInt.
			weiboUserShow.setId(object.optLong("id"));
		}
		if (StringUtils.isJsonHasValue(object, "screen_name")) {
			weiboUserShow.setScreenName(object.optString("screen_name"));
		}
		if (StringUtils.isJsonHasValue(object, "name")) {
			weiboUserShow.setName(object.optString("name"));
		}
		if (StringUtils.isJsonHasValue(object, "location")) {
			weiboUserShow.setLocation(object.optString("location"));
		}
		if (StringUtils.isJsonHasValue(object, "description")) {
			weiboUserShow.setDescription(object.optString("description"));
		}
		if (StringUtils.isJsonHasValue(object, "profile_image_url")) {
			weiboUserShow.setImage(object.optString("profile_image_url"));
		}
		if (StringUtils.isJsonHasValue(object, "followers_count")) {
			weiboUserShow.setFollowersCount(object.optInt("followers_count"));
		}
		if (StringUtils.isJsonHasValue(object, "friends_count")) {
			weiboUserShow.setFriendsCount(object.optInt("friends_count"));
		}
		if (StringUtils.isJsonHasValue(object, "statuses_count")) {
			weiboUserShow.setStatusesCount(object.optInt("statuses_count"));
		}
		return weiboUserShow;
	}
}
