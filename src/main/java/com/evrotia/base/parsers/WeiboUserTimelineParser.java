/*
 * Parses a user timeline response: the paging cursors and total count at the top level, then each
 * entry of "statuses" through GroupParser with the inner WeiboUserTimelineStatusesParser. Every
 * status gets its author from WeiboUserShowParser, so the user mapping matches the one used for
 * single user lookups. Keys are copied only when StringUtils.isJsonHasValue accepts them, leaving
 * defaults otherwise.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.entity.WeiboUserTimeline;
import com.evrotia.base.entity.WeiboUserTimeline.WeiboUserTimelineStatuses;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserTimelineParser extends AbstractParser<WeiboUserTimeline> {
	private static final String TAG = WeiboUserTimelineParser.class
			.getSimpleName();
	@Override
	public WeiboUserTimeline parse(JSONObject object) throws JSONException {
		if (null == object) {
			return null;
		}
		WeiboUserTimeline weiboUserTimeline = new WeiboUserTimeline();
		if (StringUtils.isJsonHasValue(object, "previous_cursor")) {
			// The cursors and total are read as ints; optInt gives 0 when the value cannot be
			// converted.
			weiboUserTimeline.setPreviousCursor(object.optInt("previous_cursor"));
		}
		if (StringUtils.isJsonHasValue(object, "next_cursor")) {
			weiboUserTimeline.setNextCursor(object.optInt("next_cursor"));
		}
		if (StringUtils.isJsonHasValue(object, "total_number")) {
			weiboUserTimeline.setTotalNumber(object.optInt("total_number"));
		}
		if (StringUtils.isJsonHasValue(object, "statuses")) {
			// A "statuses" value that is not an array makes getJSONArray throw, ending the whole
			// parse.
			weiboUserTimeline.setStatuses(new GroupParser<WeiboUserTimelineStatuses>(
					new WeiboUserTimelineStatusesParser()).parse(object
					.getJSONArray("statuses")));
		}
		return weiboUserTimeline;
	}

	public class WeiboUserTimelineStatusesParser extends
			AbstractParser<WeiboUserTimeline.WeiboUserTimelineStatuses> {
		@Override
		public WeiboUserTimelineStatuses parse(JSONObject object) throws JSONException {
			if (null == object) {
				return null;
			}
			WeiboUserTimelineStatuses statuses = new WeiboUserTimelineStatuses();
			if (StringUtils.isJsonHasValue(object, "user")) {
				// getJSONObject throws if "user" holds a non-object, which aborts parsing this
				// status.
				statuses.setUser(new WeiboUserShowParser().parse(object
						.getJSONObject("user")));
			}
			if (StringUtils.isJsonHasValue(object, "id")) {
				statuses.setId(object.optLong("id"));
			}
			if (StringUtils.isJsonHasValue(object, "text")) {
				statuses.setText(object.optString("text"));
			}
			if (StringUtils.isJsonHasValue(object, "thumbnail_pic")) {
				statuses.setThumbnailpic(object.optString("thumbnail_pic"));
			}
			if (StringUtils.isJsonHasValue(object, "source")) {
				statuses.setSource(object.optString("source"));
			}
			if (StringUtils.isJsonHasValue(object, "created_at")) {
				// A date the setter cannot parse is only logged; the status is still returned
				// without createdAt.
				try {
					statuses.setCreatedAt(object.get("created_at"));
				} catch (ParseException e) {
					YTLog.error(TAG, "ex:", e);
				}
			}
			return statuses;
		}
	}
}
