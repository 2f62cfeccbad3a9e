/*
 * Holds one microblog user's profile, with id, names, location, description, counts and image, as
 * Gson-exposed fields with non-null defaults. String setters route through
 * StringUtils.checkStringNull, toJson serializes via JSONUtils, and identity rests on the long id
 * alone. WeiboUserTimeline uses it as the author of each status.
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.evrotia.base.api.IType;
import com.evrotia.base.util.JSONUtils;
import com.evrotia.base.util.StringUtils;

import java.io.Serializable;

public class WeiboUserShow implements IType, Serializable {
	@Expose private long id = 0;
	@Expose private String screenName = "";
	@Expose private String name = "";
	@Expose private String location = "";
	@Expose private String description = "";
	@Expose private int followersCount = 0;
	@Expose private int friendsCount = 0;
	@Expose private int statusesCount = 0;
	@Expose private String image = "";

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = StringUtils.checkStringNull(image);
	}

	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so two snapshots of the same user with different follower counts
		// are equal, and users left at the default id 0 all match.
		return !(o == null || !(o instanceof WeiboUserShow)) && id == ((WeiboUserShow) o).getId();
	}

	@Override
	public int hashCode() {
		// Same XOR fold as Long.hashCode: id 5 hashes to 5, and id 2^32 + 5 hashes to 1 ^ 5 = 4,
		// so ids that differ only in the high word can collide.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toJson() {
		return new JSONUtils<WeiboUserShow>().toString(this);
	}
}
