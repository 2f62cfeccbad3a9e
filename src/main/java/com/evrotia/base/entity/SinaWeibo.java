/*
 * Models one microblog status as Gson-exposed fields. A SinaWeibo carries its author as a
 * SinaWeiboUser and an optional reposted status as a SinaWeiboRetweet, plus id, text, source,
 * picture and creation time. String fields start as "" and their setters go through
 * StringUtils.checkStringNull, while the date setter accepts any Object and delegates parsing to
 * StringUtils.convertDate. Each class serializes itself through JSONUtils in toJson. SinaWeiboUser
 * compares by numeric id, and SinaWeiboRetweet compares by its user, so the two equality rules are
 * chained.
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

public class SinaWeibo implements IType, Serializable {
	/**
	 * Left null until setUser is called; nothing here creates a default user, so readers must
	 * check for null.
	 */
	@Expose private SinaWeiboUser user;
	/**
	 * Null when the status reposts nothing; unlike the string fields it has no default value.
	 */
	@Expose private SinaWeiboRetweet retweet;
	@Expose private long id = 0;
	@Expose private String text = "";
	@Expose private String source = "";
	@Expose private String thumbnailpic = "";
	/**
	 * Defaults to the moment the object is constructed, so a status never given a creation time
	 * reports the time it was built rather than null.
	 */
	@Expose private Date createdAt = Calendar.getInstance().getTime();

	public SinaWeiboUser getUser() {
		return user;
	}

	public void setUser(SinaWeiboUser user) {
		this.user = user;
	}

	public SinaWeiboRetweet getRetweet() {
		return retweet;
	}

	public void setRetweet(SinaWeiboRetweet retweet) {
		this.retweet = retweet;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = StringUtils.checkStringNull(source);
	}

	public String getThumbnailpic() {
		return thumbnailpic;
	}

	public void setThumbnailpic(String thumbnailpic) {
		this.thumbnailpic = StringUtils.checkStringNull(thumbnailpic);
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * Takes Object rather than String so callers can pass whatever raw value they hold; conversion
	 * and any ParseException come from StringUtils.convertDate, and if it throws, the assignment
	 * never happens and the previous date stays.
	 */
	public void setCreatedAt(Object createdAt) throws ParseException {
		this.createdAt = StringUtils.convertDate(createdAt);
	}

	@Override
	public String toJson() {
		return new JSONUtils<SinaWeibo>().toString(this);
	}
	
	public static class SinaWeiboUser implements IType, Serializable {
		@Expose private long id = 0;
		@Expose private String screenName = "";
		@Expose private String name = "";
		@Expose private String location = "";
		@Expose private String description = "";
		@Expose private String url = "";
		@Expose private String image = "";
		@Expose private int followersCount = 0;
		@Expose private int friendsCount = 0;
		@Expose private int statusesCount = 0;
		@Expose private int favouritesCount = 0;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getScreenNamee() {
			return screenName;
		}

		public void setScreenName(String screenName) {
			this.screenName = StringUtils.checkStringNull(screenName);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = StringUtils.checkStringNull(name);
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = StringUtils.checkStringNull(location);
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = StringUtils.checkStringNull(description);
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = StringUtils.checkStringNull(url);
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = StringUtils.checkStringNull(image);
		}

		public int getFollowersCount() {
			return followersCount;
		}

		public void setFollowersCount(int followersCount) {
			this.followersCount = followersCount;
		}

		public int getFriendsCount() {
			return friendsCount;
		}

		public void setFriendsCount(int friendsCount) {
			this.friendsCount = friendsCount;
		}

		public int getStatusesCount() {
			return statusesCount;
		}

		public void setStatusesCount(int statusesCount) {
			this.statusesCount = statusesCount;
		}

		public int getFavouritesCount() {
			return favouritesCount;
		}

		public void setFavouritesCount(int favouritesCount) {
			this.favouritesCount = favouritesCount;
		}

		@Override
		public String toJson() {
			return new JSONUtils<SinaWeiboUser>().toString(this);
		}

		@Override
		public boolean equals(Object o) {
			// Equality depends only on id: two users with the same id but different names or
			// counts are equal, and since id defaults to 0, users never given an id all match one
			// another.
			return !(o == null || !(o instanceof SinaWeiboUser)) && id == ((SinaWeiboUser) o).getId();
		}

		@Override
		public int hashCode() {
			// Folds the 64-bit id into 32 bits by XOR of its high and low words, consistent with
			// equality on id; for id 4294967301 (2^32 + 5) the words are 1 and 5, giving 4.
			return (int) (id ^ (id >>> 32));
		}
	}

	public static class SinaWeiboRetweet implements IType, Serializable {
		@Expose private SinaWeiboUser user;
		@Expose private String text = "";
		@Expose private String thumbnailpic = "";

		public SinaWeiboUser getUser() {
			return user;
		}

		public void setUser(SinaWeiboUser user) {
			this.user = user;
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

		@Override
		public String toJson() {
			return new JSONUtils<SinaWeiboRetweet>().toString(this);
		}

		@Override
		public boolean equals(Object o) {
			// Two retweets compare equal whenever their users share an id, or both have no user,
			// regardless of text or picture.
			return !(o == null || !(o instanceof SinaWeiboRetweet)) && (user == null ? ((SinaWeiboRetweet) o).getUser() == null : user.equals(((SinaWeiboRetweet) o).getUser()));
		}

		@Override
		public int hashCode() {
			// Delegates to the user's id-based hash and uses 0 when there is no user, in step with
			// equals.
			return user == null ? 0 : user.hashCode();
		}
	}
}
