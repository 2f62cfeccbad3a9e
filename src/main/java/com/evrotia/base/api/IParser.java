/*
 * Contract for parsers of IType entities; both methods pass on the JSONException raised by
 * malformed or mismatched JSON.
 */
package com.evrotia.base.api;

import com.evrotia.base.entity.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON into entities: one object into one entity, an array into a Group.
 */
public interface IParser<T extends IType> {

	T parse(JSONObject object) throws JSONException;

	Group parse(JSONArray array) throws JSONException;
}
