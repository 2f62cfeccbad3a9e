/*
 * Describes a user profile with identity, password, location, personal details, timestamps and a
 * relation value, each field marked with @Expose for Gson. Most string setters pass their argument
 * through StringUtils.checkStringNull. The date setters either filter a millisecond value or
 * delegate to StringUtils.convertDate, and toJson serializes via JSONUtils. Identity is the int id
 * alone: equals and hashCode ignore every other field, and UserSearchPage.UserSearch inherits that
 * rule.
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.evrotia.base.api.IType;
import com.evrotia.base.util.JSONUtils;
import com.evrotia.base.util.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class User implements IType, Serializable {
	/**
	 * Sole basis of equals and hashCode; the default 0 makes all users without an assigned id
	 * equal to each other.
	 */
	@Expose private int id = 0;				//用户id
	@Expose private String pwd = "";		//密码
	@Expose private String name = "";		//姓名
	@Expose private String nickName = "";	//昵称
	@Expose private int sex = 0;			//性别 
	@Expose private double lat = 0;			//纬度
	@Expose private double lng = 0;			//经度
	/**
	 * Like lastLogin and registertime, starts at the construction time rather than null.
	 */
	@Expose private Date birthday = Calendar.getInstance().getTime();	//生日
	@Expose private String city = "";			//城市
	@Expose private String company = "";		//公司
	@Expose private String email = "";			//邮箱
	@Expose private String favor = "";			//爱好
	@Expose private String frequentPlace = "";	//常去的地方
	@Expose private int ggid = 0;				//老友号
	@Expose private String image = "";			//头像图片
	/**
	 * Starts as an empty ArrayList; getImages returns this same list, so callers adding to it
	 * change the user directly.
	 */
	@Expose private List<String> images = new ArrayList<String>();
	@Expose private Date lastLogin = Calendar.getInstance().getTime(); 	//最后登录时间
	@Expose private String profession = "";		//专业
	@Expose private String province = "";		//省份
	@Expose private String qq = "";				//QQ
	@Expose private Date registertime = Calendar.getInstance().getTime();	//注册时间
	@Expose private String school = "";			//学校
	@Expose private String sign = "";			//个人签名
	@Expose private String sina = "";			//新浪微博
	@Expose private String sinaId = "";			//新浪标识
	@Expose private String site = "";
	@Expose private int relation = 0;	//用户间的关系

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 设置密码
	 * @param pwd 密码字符串
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * 获取密码，为空时返回“”
	 * @return 密码字符串
	 */
	public String getPwd() {
		// The setter stores pwd as given, so normalization happens here on every read instead; a
		// null stored by setPwd comes back as "" per the method's own doc.
		return StringUtils.checkStringNull(pwd);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Stored as given, without checkStringNull, so passing null makes name null even though it
		// starts as "".
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = StringUtils.checkStringNull(nickName);
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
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

	public Date getBirthday() {
		return birthday;
	}

	/**
	 * Takes epoch milliseconds; values of 0 or below are ignored, so setBirthday(0) or
	 * setBirthday(-1) leaves the previous date, initially the construction time, in place.
	 */
	public void setBirthday(long birthday) {
		if (birthday > 0) {
			this.birthday = new Date(birthday);
		}
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = StringUtils.checkStringNull(city);
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = StringUtils.checkStringNull(company);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = StringUtils.checkStringNull(email);
	}

	public String getFavor() {
		return favor;
	}

	public void setFavor(String favor) {
		this.favor = StringUtils.checkStringNull(favor);
	}

	public String getFrequentPlace() {
		return frequentPlace;
	}

	public void setFrequentPlace(String frequentPlace) {
		this.frequentPlace = StringUtils.checkStringNull(frequentPlace);
	}

	public int getGGid() {
		return ggid;
	}

	public void setGGid(int ggid) {
		this.ggid = ggid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = StringUtils.checkStringNull(image);
	}
	
	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		// Replaces the list reference itself, so a null argument leaves images null and a caller's
		// list stays shared with this user.
		this.images = images;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	/**
	 * Any Object is accepted and handed to StringUtils.convertDate; if that throws ParseException
	 * the field keeps its prior value.
	 */
	public void setLastLogin(Object lastLogin) throws ParseException {
		this.lastLogin = StringUtils.convertDate(lastLogin);
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = StringUtils.checkStringNull(profession);
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = StringUtils.checkStringNull(province);
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = StringUtils.checkStringNull(qq);
	}

	public Date getRegisterTime() {
		return registertime;
	}

	public void setRegisterTime(Object registertime) throws ParseException {
		this.registertime = StringUtils.convertDate(registertime);
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = StringUtils.checkStringNull(school);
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

	public String getSinaId() {
		return sinaId;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = StringUtils.checkStringNull(sinaId);
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = StringUtils.checkStringNull(site);
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	@Override
	public boolean equals(Object o) {
		// Subclasses such as UserSearch pass the instanceof test too, so a User and a UserSearch
		// with the same id compare equal.
		return !(o == null || !(o instanceof User)) && id == ((User) o).getId();
	}

	@Override
	public int hashCode() {
		// Returning id directly keeps hashCode consistent with equals, since equal users always
		// have equal ids.
		return id;
	}

	@Override
	public String toJson() {
		return new JSONUtils<User>().toString(this);
	}
}
