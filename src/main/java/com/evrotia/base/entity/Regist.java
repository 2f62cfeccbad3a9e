/*
 * Holds the account, name, password, birthday and sex submitted for a registration, all as strings
 * marked with @Expose for Gson. Every setter except setAccount routes its value through
 * StringUtils.checkStringNull. equals and hashCode depend on the account alone, and toJson hands
 * the object to JSONUtils for serialization.
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.evrotia.base.api.IType;
import com.evrotia.base.util.JSONUtils;
import com.evrotia.base.util.StringUtils;

import java.io.Serializable;

public class Regist implements IType, Serializable {
	@Expose private String account;//账号
	@Expose private String name;//员工名
	@Expose private String password;//密码
	@Expose private String birthday;//生日
	@Expose private String sex;//性别

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = StringUtils.checkStringNull(name);
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = StringUtils.checkStringNull(password);
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = StringUtils.checkStringNull(birthday);
	}
	
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = StringUtils.checkStringNull(sex);
	}
	@Override
	public boolean equals(Object o) {
		// setAccount stores its argument unchanged, unlike the other setters, so account may be
		// null; two forms without one compare equal.
		return !(o == null || !(o instanceof Regist)) && (account == null ? ((Regist) o).getAccount() == null : account.equals(((Regist) o).getAccount()));
	}
	@Override
	public int hashCode() {
		// Matches equals: a null account hashes to 0, so all forms without an account share one
		// hash, just as they compare equal.
		return account == null ? 0 : account.hashCode();
	}
	@Override
	public String toJson() {
		return new JSONUtils<Regist>().toString(this);
	}

}
