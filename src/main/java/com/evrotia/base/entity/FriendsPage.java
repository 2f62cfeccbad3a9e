/*
 * Models one page of a friends list response: the Page paging fields plus a list of Friends
 * entries. Each entry holds profile, location, last-login and photo data and compares equal to
 * another entry only by id. The String setters go through StringUtils.checkStringNull rather than
 * assigning directly. The Date setters take any Object, convert it with StringUtils.convertDate
 * and may throw ParseException. The numeric setters assign values as given.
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

public class FriendsPage extends Page implements IType {

    /**
     * The list starts out empty, not null, so callers can iterate it before any data is set.
     */
    @Expose
    private Group<Friends> mListInfos = new Group<Friends>();

    public Group<Friends> getListInfos() {
        return mListInfos;
    }

    public void setListInfos(Group<Friends> ListInfos) {
        mListInfos = ListInfos;
    }

    /**
     * Equality uses only id, so collection lookups such as contains match entries with the same id
     * even when the other fields differ.
     */
    public static class Friends implements IType, Serializable {

        @Expose
        private int id = 0;
        @Expose
        private String nickName = "";
        @Expose
        private String sex = "";
        /**
         * Both Date fields default to the moment the entry is constructed, not to an empty value.
         */
        @Expose
        private Date birthday = Calendar.getInstance().getTime();
        @Expose
        private double lat = 0;
        @Expose
        private double lng = 0;
        @Expose
        private Date lastLogin = Calendar.getInstance().getTime();
        @Expose
        private String sign = "";
        @Expose
        private String sina = "";
        @Expose
        private String qq = "";
        @Expose
        private int photoCount = 0;
        @Expose
        private String image = "";

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * The getter keeps the name getnickName, while the setter is setNickName.
         */
        public String getnickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = StringUtils.checkStringNull(nickName);
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = StringUtils.checkStringNull(sex);
        }

        public Date getBirthday() {
            return birthday;
        }

        /**
         * If convertDate throws, the assignment does not happen and the previous birthday is kept.
         */
        public void setBirthday(Object birthday) throws ParseException {
            this.birthday = StringUtils.convertDate(birthday);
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

        public Date getLastLogin() {
            return lastLogin;
        }

        /**
         * This follows the same conversion rule as setBirthday. A ParseException leaves lastLogin
         * unchanged.
         */
        public void setLastLogin(Object lastLogin) throws ParseException {
            this.lastLogin = StringUtils.convertDate(lastLogin);
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = StringUtils.checkStringNull(sign);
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

        public int getPhotoCount() {
            return photoCount;
        }

        public void setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = StringUtils.checkStringNull(image);
        }

        /**
         * Entries with the same id are equal whatever their nickName, location or dates, which
         * lets a refreshed entry replace or match an old one.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Friends)) {
                return false;
            }
            Friends object = (Friends) o;
            return this.id == object.getId();
        }

        @Override
        public String toJson() {
            return new JSONUtils<Friends>().toString(this);
        }
    }
}
