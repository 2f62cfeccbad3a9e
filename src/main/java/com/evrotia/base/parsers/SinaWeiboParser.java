/*
 * Turns a status JSON object into a SinaWeibo entity, filling the nested author and, when present,
 * the reposted status through the two inner parsers. Each field is copied only when
 * StringUtils.isJsonHasValue accepts its key, so an absent key leaves the entity's default in
 * place. The retweet parser reuses the user parser, so an author is built the same way at both
 * levels. A value under "user" or "retweeted_status" that is not a JSON object makes getJSONObject
 * throw, and that JSONException leaves parse without a result.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.entity.SinaWeibo;
import com.evrotia.base.entity.SinaWeibo.SinaWeiboRetweet;
import com.evrotia.base.entity.SinaWeibo.SinaWeiboUser;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboParser extends AbstractParser<SinaWeibo> {
	private static final String TAG = SinaWeiboParser.class.getSimpleName();
	@Override
	public SinaWeibo parse(JSONObject object) throws JSONException {
		if (null == object) {
			return null;
		}
		SinaWeibo sinaWeibo =  new SinaWeibo();
		// The inner parsers are non-static inner classes, so they are created here through this
		// parser's own instance; code elsewhere needs an enclosing SinaWeiboParser to build one.
		if (StringUtils.isJsonHasValue(object, "user")) {
			sinaWeibo.setUser(new SinaWeiboUserParser().parse(object
					.getJSONObject("user")));
		}
		if (StringUtils.isJsonHasValue(object, "retweeted_status")) {
			sinaWeibo.setRetweet(new SinaWeiboRetweetParser().parse(object
					.getJSONObject("retweeted_status")));
		}

		if (StringUtils.isJsonHasValue(object, "id")) {
			sinaWeibo.setId(object.optLong("id"));
		}
		if (StringUtils.isJsonHasValue(object, "text")) {
			sinaWeibo.setText(object.optString("text"));
		}
		if (StringUtils.isJsonHasValue(object, "thumbnail_pic")) {
			sinaWeibo.setThumbnailpic(object.optString("thumbnail_pic"));
		}
		// The raw value is passed unconverted and setCreatedAt does the conversion; a
		// ParseException from it is only logged, so a bad date leaves createdAt unset while the
		// rest of the entity is still returned.
		if (StringUtils.isJsonHasValue(object, "created_at")) {
			try {
				sinaWeibo.setCreatedAt(object.get("created_at"));
			} catch (ParseException e) {
				YTLog.error(TAG, "ex:", e);
			}
		}
		return sinaWeibo;
	}

	/**
	 * Maps a user object's id, names, location, description, avatar URL and three counters onto a
	 * new SinaWeiboUser; optInt and optLong coerce numeric strings, so "12" gives 12.
	 */
	public class SinaWeiboUserParser extends
			AbstractParser<SinaWeibo.SinaWeiboUser> {
		@Override
		public SinaWeiboUser parse(JSONObject object) throws JSONException {
			if (null == object) {
				return null;
			}
			SinaWeiboUser sinaWeiboUser = new SinaWeiboUser();
			if (StringUtils.isJsonHasValue(object, "id")) {
				sinaWeiboUser.setId(object.optLong("id"));
			}
			if (StringUtils.isJsonHasValue(object, "screen_name")) {
				sinaWeiboUser.setScreenName(object.optString("screen_name"));
			}
			if (StringUtils.isJsonHasValue(object, "name")) {
				sinaWeiboUser.setName(object.optString("name"));
			}
			if (StringUtils.isJsonHasValue(object, "location")) {
				sinaWeiboUser.setLocation(object.optString("location"));
			}
			if (StringUtils.isJsonHasValue(object, "description")) {
				sinaWeiboUser.setDescription(object.optString("description"));
			}
			if (StringUtils.isJsonHasValue(object, "profile_image_url")) {
				sinaWeiboUser
						.setImage(object.optString("profile_image_url"));
			}
			if (StringUtils.isJsonHasValue(object, "followers_count")) {
				sinaWeiboUser.setFollowersCount(object
						.optInt("followers_count"));
			}
			if (StringUtils.isJsonHasValue(object, "friends_count")) {
				sinaWeiboUser.setFriendsCount(object.optInt("friends_count"));
			}
			if (StringUtils.isJsonHasValue(object, "statuses_count")) {
				sinaWeiboUser.setStatusesCount(object.optInt("statuses_count"));
			}
			return sinaWeiboUser;
		}
	}

	/**
	 * Builds the reposted status from its author, text and thumbnail only, so the repost's id and
	 * date are not kept.
	 */
	public class SinaWeiboRetweetParser extends
			AbstractParser<SinaWeiboRetweet> {
		@Override
		public SinaWeiboRetweet parse(JSONObject object)
				throws JSONException {
			if (null == object) {
				return null;
			}
			SinaWeiboRetweet retweet = new SinaWeiboRetweet();
			if (StringUtils.isJsonHasValue(object, "user")) {
				retweet.setUser(new SinaWeiboUserParser().parse(object
						.getJSONObject("user")));
			}
			if (StringUtils.isJsonHasValue(object, "text")) {
				retweet.setText(object.optString("text"));
			}
			if (StringUtils.isJsonHasValue(object, "thumbnail_pic")) {
				retweet.setThumbnailpic(object.optString("thumbnail_pic"));
			}
			return retweet;
		}
	}
}
