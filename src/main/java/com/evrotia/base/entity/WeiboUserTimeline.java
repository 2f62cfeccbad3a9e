/*
 * Represents one page of a user's microblog timeline: cursor values for the neighbouring pages, a
 * total count and a Group of statuses. Each WeiboUserTimelineStatuses entry holds its author as a
 * WeiboUserShow plus id, text, picture, source and creation time, and both classes serialize
 * through JSONUtils in toJson. Neither class overrides equals or hashCode, so instances compare by
 * reference.
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.evrotia.base.api.IType;
import com.evrotia.base.util.JSONUtils;
import com.evrotia.base.util.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class WeiboUserTimeline implements IType, Serializable {

	/**
	 * All three cursor and count values default to 0 until their setters are called.
	 */
	@Expose private int previous_cursor = 0;
	@Expose private int next_cursor = 0;
	@Expose private int total_number = 0;
	/**
	 * Starts as an empty Group, so a timeline with no statuses yields an empty collection rather
	 * than null unless setStatuses is given null.
	 */
	@Expose private Group<WeiboUserTimelineStatuses> statuses = new Group<WeiboUserTimelineStatuses>();
	
	public int getPreviousCursor() {
		return previous_cursor;
	}

	public void setPreviousCursor(int previous_cursor) {
		this.previous_cursor = previous_cursor;
	}

	public int getNextCursor() {
		return next_cursor;
	}

	public void setNextCursor(int next_cursor) {
		this.next_cursor = next_cursor;
	}

	public int getTotalNumber() {
		return total_number;
	}

	public void setTotalNumber(int total_number) {
		this.total_number = total_number;
	}

	public Group<WeiboUserTimelineStatuses> getStatuses() {
		return statuses;
	}

	public void setStatuses(Group<WeiboUserTimelineStatuses> statuses) {
		this.statuses = statuses;
	}
	
	@Override
	public String toJson() {
		return new JSONUtils<WeiboUserTimeline>().toString(this);
	}

	public static class WeiboUserTimelineStatuses implements IType, Serializable {
		/**
		 * Null until setUser is called, while the other fields have non-null defaults.
		 */
		@Expose private WeiboUserShow user;
		@Expose private long id = 0;
		@Expose private String text = "";
		@Expose private String thumbnailpic = "";
		@Expose private String source = "";
		/**
		 * Defaults to construction time; setCreatedAt accepts any Object and keeps this value when
		 * StringUtils.convertDate throws ParseException.
		 */
		@Expose private Date createdAt = Calendar.getInstance().getTime();
		
		public WeiboUserShow getUser() {
			return user;
		}
		
		public void setUser(WeiboUserShow user) {
			this.user = user;
		}
		
		public long getId() {
			return id;
		}
		
		public void setId(long id) {
			this.id = id;
		}
		
		public String getText() {
			return text;
		}
		
		public void setText(String text) {
			this.text = StringUtils.checkStringNull(text);
		}
		
		public String getThumbnailpic() {
			return thumbnailpic;
		}
		
		public void setThumbnailpic(String thumbnailpic) {
			this.thumbnailpic = StringUtils.checkStringNull(thumbnailpic);
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = StringUtils.checkStringNull(source);
		}

		public Date getCreatedAt() {
			return createdAt;
		}

		public void setCreatedAt(Object createdAt) throws ParseException {
			this.createdAt = StringUtils.convertDate(createdAt);
		}
		
		@Override
		public String toJson() {
			return new JSONUtils<WeiboUserTimelineStatuses>().toString(this);
		}
	}
}
