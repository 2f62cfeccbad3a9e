/*
 * Collects a task's inputs by name; GenericTask turns the first instance into request pairs and
 * reads a second one through get for options.
 */
package com.evrotia.base.task.base;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A task's named values, kept in the order they were put: some requests take the first value as
 * a path segment. Putting a name again replaces its value in place.
 */
public class TaskParams {

	/**
	 * A LinkedHashMap keeps first-insertion order, which a repeated put does not change.
	 */
	private final LinkedHashMap<String, Object> mParams = new LinkedHashMap<String, Object>();

	public void put(String name, Object value) {
		mParams.put(name, value);
	}

	Object get(String name) {
		return mParams.get(name);
	}

	/**
	 * The values as request pairs, each value as String.valueOf gives it (a list gives "[1, 2]").
	 */
	ArrayList<BasicNameValuePair> getParams() {
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, Object> entry : mParams.entrySet()) {
			// A null value becomes the text "null" rather than a missing pair.
			pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		}
		return pairs;
	}

	@Override
	public String toString() {
		return mParams.toString();
	}
}
