/*
 * One Gson is built once and shared by all instances, so the type parameter only types the calls;
 * every JSONUtils writes and reads alike.
 */
package com.evrotia.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Entities to and from JSON with Gson. Only @Expose fields are written and read; a Group is a
 * JSON array; dates are written as "yyyy-MM-dd HH:mm:ss" so that they read back.
 */
public class JSONUtils<T> {

	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public String toString(T object) {
		return GSON.toJson(object);
	}

	public T toJson(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}

	/**
	 * Reads JSON with no class to fill: an array gives a List, an object a Map, a number a
	 * Double.
	 */
	@SuppressWarnings("unchecked")
	public <E> E toJson(String json) {
		// Unchecked cast: a wrong E fails only where the result is used, with ClassCastException.
		return (E) GSON.fromJson(json, Object.class);
	}
}
