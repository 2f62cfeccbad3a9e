/*
 * Reads one page of user search results: paging numbers from the "r" array and a list of entries
 * from the "d" array, each parsed by the inner UserSearchParser through GroupParser. Each entry
 * reuses UserParser for the common user fields before adding the follow and ignore times.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.entity.UserSearchPage;
import com.evrotia.base.entity.UserSearchPage.UserSearch;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchPageParser extends AbstractParser<UserSearchPage> {
	private final static String TAG = UserSearchPageParser.class.getSimpleName();

	@Override
	public UserSearchPage parse(JSONObject object) throws JSONException {
		if (null == object) {
			return null;
		}
		UserSearchPage userSearchPage = new UserSearchPage();
		// Uses has rather than isJsonHasValue, so a present "r" that is not an array throws
		// JSONException; missing positions default to 0, so [7] gives next page 7 and 0 rows left.
		if (object.has("r")) {
			JSONArray arr = object.getJSONArray("r");
			userSearchPage.setNextPageId(arr.optInt(0, 0));
			userSearchPage.setLeftRows(arr.optInt(1, 0));
		}
		if (object.has("d")) {
			userSearchPage
					.setListInfos(new GroupParser<UserSearchPage.UserSearch>(
							new UserSearchParser()).parse(object
							.getJSONArray("d")));
		}

		return userSearchPage;
	}

	public class UserSearchParser extends
			AbstractParser<UserSearchPage.UserSearch> {
		@Override
		public UserSearch parse(JSONObject object) throws JSONException {
			if (null == object) {
				return null;
			}
			UserSearch info = new UserSearch();
			// A fresh UserParser per entry writes into this new UserSearch, so entries never share
			// state.
			info = new UserParser<UserSearch>(info).parse(object);
			if (StringUtils.isJsonHasValue(object, "followTime")) {
				try {
					info.setFollowTime(object.opt("followTime"));
				} catch (ParseException e) {
					YTLog.error(TAG, "ex:", e);
				}
			}
			if (StringUtils.isJsonHasValue(object, "ignoreTime")) {
				try {
					info.setIgnoreTime(object.opt("ignoreTime"));
				} catch (ParseException e) {
					YTLog.error(TAG, "ex:", e);
				}
			}
			return info;
		}
	}
}
