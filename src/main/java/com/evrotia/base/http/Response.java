/*
 * Holds a successful reply read fully into memory, so callers may parse it more than once; a
 * failed JSON parse becomes an HttpException with status 0 and the whole body in its message.
 */
package com.evrotia.base.http;

import com.evrotia.base.error.HttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A 2xx reply: its status and its whole body as text.
 */
public class Response {

	private final int mStatusCode;

	private final String mBody;

	public Response(int statusCode, String body) {
		mStatusCode = statusCode;
		mBody = body;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String asString() {
		return mBody;
	}

	public JSONObject asJSONObject() throws HttpException {
		try {
			return new JSONObject(mBody);
		} catch (JSONException e) {
			throw new HttpException("not a JSON object: " + mBody, e);
		}
	}

	public JSONArray asJSONArray() throws HttpException {
		try {
			return new JSONArray(mBody);
		} catch (JSONException e) {
			throw new HttpException("not a JSON array: " + mBody, e);
		}
	}

	/**
	 * A body "true" gives true; any other body gives false.
	 */
	public boolean asBoolean() {
		// Trimmed first and matched without case, so "True\n" also gives true.
		return Boolean.parseBoolean(mBody.trim());
	}
}
