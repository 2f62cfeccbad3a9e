/*
 * Wraps a page of user search results: it extends Page and holds a Group of UserSearch entries,
 * each a User carrying two extra timestamps. equals and hashCode come unchanged from User, so
 * entries with the same id compare equal.
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.evrotia.base.api.IType;
import com.evrotia.base.util.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class UserSearchPage extends Page implements IType {
	@Expose private Group<UserSearch> mListInfos = new Group<UserSearch>();

	public Group<UserSearch> getListInfos() {
		return mListInfos;
	}

	public void setListInfos(Group<UserSearch> listInfos) {
		mListInfos = listInfos;
	}

	public static class UserSearch extends User implements IType, Serializable {
		/**
		 * Both timestamps default to construction time; their setters take any Object and rely on
		 * StringUtils.convertDate, keeping the old value if it throws.
		 */
		@Expose private Date followTime = Calendar.getInstance().getTime();
		@Expose private Date ignoreTime = Calendar.getInstance().getTime();

		public Date getFollowTime() {
			return followTime;
		}
		public void setFollowTime(Object followTime) throws ParseException {
			this.followTime = StringUtils.convertDate(followTime);
		}
		public Date getIgnoreTime() {
			return ignoreTime;
		}
		public void setIgnoreTime(Object ignoreTime) throws ParseException {
			this.ignoreTime = StringUtils.convertDate(ignoreTime);
		}
	}
}
