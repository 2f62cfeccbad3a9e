/*
 * Copies the fields of a user JSON object onto a caller-supplied User, or subtype, instead of
 * creating one, so parsers for subtypes can fill the shared user fields and then add their own.
 * Each key is copied only when StringUtils.isJsonHasValue accepts it; keys it rejects leave
 * whatever the instance already holds. The same instance is written and returned on every call, so
 * one UserParser reused for several objects overwrites a single entity, and fields missing from a
 * later object keep the earlier object's values. Dates are handed raw to setters that parse them.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser<T extends User> extends AbstractParser<T> {
	private final static String TAG = UserParser.class.getSimpleName();
    /**
     * The target that parse writes into and returns; it is fixed at construction and never
     * replaced.
     */
    private T info;
    
	public UserParser(T info) {
		this.info = info;
	}
	@Override
	public T parse(JSONObject object) throws JSONException {
		// A null object returns null without touching info.
		if (null == object) {
			return null;
		}
		if (StringUtils.isJsonHasValue(object, "id")) {
			// optInt turns "42" or 42.0 into 42; the id is kept as an int here.
			info.setId(object.optInt("id"));
		}
		if (StringUtils.isJsonHasValue(object, "name")) {
			info.setName(object.optString("name"));
		}
		if (StringUtils.isJsonHasValue(object, "nickName")) {
			info.setNickName(object.optString("nickName"));
		}
		if (StringUtils.isJsonHasValue(object, "sign")) {
			info.setSign(object.optString("sign"));
		}
		if (StringUtils.isJsonHasValue(object, "sex")) {
			info.setSex(object.optInt("sex"));
		}
		if (StringUtils.isJsonHasValue(object, "lat")) {
			info.setLat(object.optDouble("lat"));
		}
		if (StringUtils.isJsonHasValue(object, "lng")) {
			info.setLng(object.optDouble("lng"));
		}
		if (StringUtils.isJsonHasValue(object, "birthday")) {
			info.setBirthday(object.optLong("birthday"));
		}
		if (StringUtils.isJsonHasValue(object, "province")) {
			info.setProvince(object.optString("province"));
		}
		if (StringUtils.isJsonHasValue(object, "city")) {
			info.setCity(object.optString("city"));
		}
		if (StringUtils.isJsonHasValue(object, "company")) {
			info.setCompany(object.optString("company"));
		}
		if (StringUtils.isJsonHasValue(object, "email")) {
			info.setEmail(object.optString("email"));
		}
		if (StringUtils.isJsonHasValue(object, "favor")) {
			info.setFavor(object.optString("favor"));
		}
		if (StringUtils.isJsonHasValue(object, "profession")) {
			info.setProfession(object.optString("profession"));
		}
		if (StringUtils.isJsonHasValue(object, "school")) {
			info.setSchool(object.optString("school"));
		}
		if (StringUtils.isJsonHasValue(object, "site")) {
			info.setSite(object.optString("site"));
		}
		if (StringUtils.isJsonHasValue(object, "sina")) {
			info.setSina(object.optString("sina"));
		}
		if (StringUtils.isJsonHasValue(object, "sinaId")) {
			info.setSinaId(object.optString("sinaId"));
		}
		if (StringUtils.isJsonHasValue(object, "ggid")) {
			info.setGGid(object.optInt("ggid"));
		}
		if (StringUtils.isJsonHasValue(object, "qq")) {
			info.setQq(object.optString("qq"));
		}
		if (StringUtils.isJsonHasValue(object, "relation")) {
			info.setRelation(object.optInt("relation"));
		}
		if (StringUtils.isJsonHasValue(object, "frequentPlace")) {
			info.setFrequentPlace(object.optString("frequentPlace"));
		}
		if (StringUtils.isJsonHasValue(object, "image")) {
			info.setImage(object.optString("image"));
		}
		// Each array element is read with getString in index order, so ["a.jpg","b.jpg"] becomes a
		// two-item list; an empty array still sets an empty list, replacing any earlier one.
		if (StringUtils.isJsonHasValue(object, "images")) {
			List<String> images = new ArrayList<String>();
			for (int i = 0; i < object.getJSONArray("images").length(); i++) {
				images.add(object.getJSONArray("images").getString(i));
			}
			info.setImages(images);
		}

		if (StringUtils.isJsonHasValue(object, "registerTime")) {
			// A ParseException from the setter is logged and only this field is skipped; parsing
			// goes on with lastLogin.
			try {
				info.setRegisterTime(object.opt("registerTime"));
			} catch (ParseException e) {
				YTLog.error(TAG, "ex:", e);
			}
		}
		if (StringUtils.isJsonHasValue(object, "lastLogin")) {
			try {
				info.setLastLogin(object.opt("lastLogin"));
			} catch (ParseException e) {
				YTLog.error(TAG, "ex:", e);
			}
		}
		return info;
	}
}
