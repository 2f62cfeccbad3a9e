/*
 * Carries one page of nearby people as a Group of Nearby rows, each a flat record whose @Expose
 * fields are exactly what JSONUtils writes and reads. Every row starts with empty strings, zeros
 * and creation-time dates, so a field the source never supplies still holds a non-null value.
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

/**
 * A page of people near a place; the count of rows left comes from Page.
 */
public class NearbyPage extends Page implements IType {

	/**
	 * Starts as an empty Group so an unfilled page still has a list; setListInfos swaps in the
	 * caller's Group itself.
	 */
	@Expose
	private Group<Nearby> mListInfos = new Group<Nearby>();

	public Group<Nearby> getListInfos() {
		return mListInfos;
	}

	public void setListInfos(Group<Nearby> ListInfos) {
		mListInfos = ListInfos;
	}

	/**
	 * One person near the place: gender 1 is a woman, distance is in km.
	 */
	public static class Nearby implements IType, Serializable {

		@Expose
		private int id = 0;
		@Expose
		private String name = "";
		@Expose
		private int gender = 0;
		/**
		 * birthday and updateTime hold the object's creation time until their setters replace
		 * them.
		 */
		@Expose
		private Date birthday = Calendar.getInstance().getTime();
		/**
		 * Taken as given, like lat and lng below: no setter checks sign or range.
		 */
		@Expose
		private double distance = 0;
		@Expose
		private double lat = 0;
		@Expose
		private double lng = 0;
		@Expose
		private String sign = "";
		@Expose
		private Date updateTime = Calendar.getInstance().getTime();
		@Expose
		private String sina = "";
		@Expose
		private String qq = "";
		@Expose
		private String photo = "";
		@Expose
		private int photoCount = 0;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			// The string setters all go through StringUtils.checkStringNull instead of storing
			// their argument directly.
			this.name = StringUtils.checkStringNull(name);
		}

		public int getGender() {
			return gender;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}

		public Date getBirthday() {
			return birthday;
		}

		/**
		 * Takes an Object so any raw value from the source can be handed over; if
		 * StringUtils.convertDate throws ParseException, the assignment never happens and the
		 * previous date stays.
		 */
		public void setBirthday(Object birthday) throws ParseException {
			this.birthday = StringUtils.convertDate(birthday);
		}

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public String getSign() {
			return sign;
		}

		public void setSign(String sign) {
			this.sign = StringUtils.checkStringNull(sign);
		}

		public Date getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(Object updateTime) throws ParseException {
			this.updateTime = StringUtils.convertDate(updateTime);
		}

		public String getSina() {
			return sina;
		}

		public void setSina(String sina) {
			this.sina = StringUtils.checkStringNull(sina);
		}

		public String getQq() {
			return qq;
		}

		public void setQq(String qq) {
			this.qq = StringUtils.checkStringNull(qq);
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = StringUtils.checkStringNull(photo);
		}

		public int getPhotoCount() {
			return photoCount;
		}

		public void setPhotoCount(int photoCount) {
			this.photoCount = photoCount;
		}

		@Override
		public String toJson() {
			return new JSONUtils<Nearby>().toString(this);
		}
	}
}
