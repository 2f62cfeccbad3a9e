package com.evrotia.base.parsers;

import com.evrotia.base.api.IParser;
import com.evrotia.base.api.IType;
import com.evrotia.base.entity.Group;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: GroupParser
 * </p>
 * <p>
 * Description: 一个JSONParser会对它已知的Keys进行分组。<br>
 * Multiple keys in JSONObjects will cause
 * this JSONParser to treat the keys as separate JSONArray blocks.
 * </p>
 * 目前他只支持JSONArrays实体。
 * 不支持新的key对应的值为 Object 或者是 String
 */
public class GroupParser<T> extends AbstractParser<Group>
{
	/**
	 * Parses each element of a group; set once in the constructor.
	 */
	private IParser<? extends IType> mSubParser;

	/**
	 * Constructs a new GroupParser instance.
	 * @param subParser 输入子解析器。负责解析Group中的每一项。The GroupParser's subParser is responsible for
	 *        parsing each of the elements within a given group.
	 */
	public GroupParser(IParser<? extends IType> subParser)
	{
		this.mSubParser = subParser;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Group<IType> parse(JSONObject object) throws JSONException
	{
		if (object == null)
		{
			return null;
		}
		Group<IType> group = new Group<IType>();
		JSONArray array;
		// Every value in the object must be an array, and their elements are merged into one
		// group; any other value type makes the whole parse throw.
		for (Iterator<String> iterator = object.keys(); iterator.hasNext();)
		{
			String key = iterator.next();
			Object item = object.get(key);
			if (item instanceof JSONArray)
			{
				array = (JSONArray) item;
			}
			else
			{
				throw new JSONException("Could not parse data.");
			}
			parse(group, array);
		}
		return group;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Group parse(JSONArray array) throws JSONException
	{
		// An empty array gives an empty group, never null.
		Group<IType> group = new Group<IType>();
		parse(group, array);

		return group;
	}

	/**
	 * Parses the given array of JSON data values into the given group.
	 *
	 * @param group 输出组。
	 * @param array 输入JSON数组。
	 * @throws JSONException
	 */
	@SuppressWarnings("rawtypes")
	private void parse(Group group, JSONArray array) throws JSONException
	{
		// Nested arrays go to the sub-parser's array overload; any other element is cast to
		// JSONObject, so a string or number element throws ClassCastException. A null returned by
		// the sub-parser is still added.
		for (int count = array.length(), i = 0; i < count; i++)
		{
			Object json = array.get(i);
			IType item;

			if (json instanceof JSONArray)
			{
				item = mSubParser.parse((JSONArray) json);
			}
			else
			{
				item = mSubParser.parse((JSONObject) json);
			}

			group.add(item);
		}
	}
}
