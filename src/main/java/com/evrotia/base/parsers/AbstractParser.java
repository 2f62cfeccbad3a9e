/*
 * Base for JSON parsers that produce IType results. Subclasses must implement object parsing,
 * while array parsing throws JSONException unless a subclass such as GroupParser overrides it.
 */
package com.evrotia.base.parsers;

import com.evrotia.base.api.IParser;
import com.evrotia.base.api.IType;
import com.evrotia.base.entity.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入解析器。 输入解析器负责解析从数据提供者[服务器]那里提供的JSON数据。
 *
 * @param <T>
 *            输出类型 Type.
 */
public abstract class AbstractParser<T extends IType> implements IParser<T>
{

	public abstract T parse(JSONObject object) throws JSONException;

	public Group parse(JSONArray array) throws JSONException
	{
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}
}
